/*
 * Shows one book's table of contents, ten entries per page, and the bookmarks saved for that book,
 * with two radio buttons switching between the lists. onCreate reads the BookInfo from the intent
 * and starts worker threads: one fetches the contents through HttpDownloadBook (online books only)
 * and one reads bookmarks from DbHelper. Each thread stores its result in an activity field and
 * posts a numbered message to ContentsHandler, which binds adapters on the main thread. Clicking
 * an entry either opens or returns a free chapter, or runs a purchase chain: BuysectionThread
 * (message 3), then getVipFileThread (message 4), then VipSection. The click handler and the
 * threads share the fields position, ochapterid, result and vipfile.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.ContentsAdapter;
import com.valdelio.data.BookInfo;
import com.valdelio.data.BookMark;
import com.valdelio.data.DbHelper;
import com.valdelio.data.Section;
import com.valdelio.data.parser.PullXml;
import com.valdelio.net.BuyVipSection;
import com.valdelio.net.HttpDownloadBook;
import com.valdelio.pay.AlixPay;
import com.valdelio.view.CreateBookDialog;
import com.valdelio.view.MarkDialog;
import com.valdelio.view.NewProgressDialog;
import com.valdelio.view.pagebar.OnPagedListener;
import com.valdelio.view.pagebar.PageBarView;
import com.valdelio.view.pagebar.pageEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContentsAct extends BaseActivity implements OnPagedListener {
    /**
     * Static so the static ContentsHandler can hide it without the activity reference; each
     * onCreate overwrites it with the newest activity's bar.
     */
    private static ProgressBar prb;
    String bookid, secpath, vipsecpath;
    private Context mContext;
    private Cursor mCursor;
    /**
     * Filled by getBookmark on a worker thread; BookmarkAdapter is given this same list instance,
     * so removals here appear after notifyDataSetChanged.
     */
    private List<BookMark> marks = new ArrayList<BookMark>();
    private DbHelper dbHelper;
    private Handler handler;
    private ListView contents_lv, bookmark_lv;
    private ContentsAdapter mAdapter;
    private BookmarkAdapter markAdapter;
    private PageBarView pageViewBar;// 显示页码
    private TextView tip_tv;
    /**
     * Absolute index into listall of the last clicked contents entry; ContentsHandler reads it
     * again once the purchase chain finishes.
     */
    private int position;
    /**
     * Row of the last long-clicked bookmark; -1 means none has been chosen, and DeleteOne checks
     * for it.
     */
    private int remove_id = -1;
    /**
     * intentflag equal to "detail" makes chapter clicks open BookReadAct directly, otherwise the
     * choice is returned to the caller; ochapterid holds the href sent for purchase, and obookid
     * is parsed from the downloaded VIP file.
     */
    private String name, intentflag = "", userid, ochapterid,
            obookid;
    private BookInfo book;
    private LinearLayout contents_ll;
    private Button back_btn, btn_store;
    private CreateBookDialog cbd;
    private boolean showbtn = false;
    private RadioButton rbtn_bookmark, rbtn_contents;
    private HttpDownloadBook httpDownloadBook;
    private SharedPreferences sp;
    private File vipfile;
    private String saleprice;
    /**
     * result holds the raw purchase response, a JSON object whose "message" and "result" strings
     * land in message and code.
     */
    private String result, message, code, title1, title2;
    private NewProgressDialog pgd;

    /* 用于删除本地书签的数据 */
    private MarkDialog md;
    /**
     * Dialog id shared by showDialog in gotolistener and onCreateDialog.
     */
    private static final int GOTODIALOG = 1;

    /**
     * Starts empty and is replaced wholesale by getContentsThread, so for local books every size
     * check here sees zero.
     */
    private List<Section> listall;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case GOTODIALOG:
                dialog = gotoPageDialog(mContext);
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contents);

        mContext = this;

        // The "bookids" extra must be present, because book is dereferenced straight away for its
        // id and type.
        book = (BookInfo) getIntent().getSerializableExtra("bookids");

        // May be null when the caller sent no flag; every later test checks for null first.
        intentflag = getIntent().getStringExtra("flag");

        bookid = book.getbookid();

        showbtn = getIntent().getBooleanExtra("showbtn", false);

        name = getIntent().getStringExtra("name");

        contents_lv = (ListView) findViewById(R.id.lv_contents);

        bookmark_lv = (ListView) findViewById(R.id.lv_bookmarks);

        contents_ll = (LinearLayout) findViewById(R.id.contents_ll);

        rbtn_bookmark = (RadioButton) findViewById(R.id.bookmark);

        rbtn_contents = (RadioButton) findViewById(R.id.contents);

        prb = (ProgressBar) findViewById(R.id.pb);

        back_btn = (Button) findViewById(R.id.back_btn);

        btn_store = (Button) findViewById(R.id.btn_store);

        pageViewBar = (PageBarView) findViewById(R.id.pagebar);

        tip_tv = (TextView) findViewById(R.id.tv_tip);

        listall = new ArrayList<Section>();

        pageViewBar.setOnGotoPageClickListener(gotolistener);

        // The same "userInfo" preferences supply USER_ID here and the "Load" login flag read at
        // click time.
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        userid = sp.getString("USER_ID", "");

        title1 = "充值";

        title2 = "退出";

        // Shown when a purchase does not succeed; listener3 handles the first button and listener4
        // the second.
        cbd = new CreateBookDialog(this, listener3, listener4, title1, title2);

        pageViewBar.addPagedListener(this);

        // Must match the hard-coded 10 used to turn a clicked row into an absolute index.
        pageViewBar.setPageSize(10);

        if (showbtn)
            btn_store.setVisibility(View.VISIBLE);
        else
            btn_store.setVisibility(View.GONE);

        md = new MarkDialog(mContext, listener1, listener2);

        // Created on the main thread before either worker starts, so handleMessage runs on the UI
        // thread and the field is set before any thread posts to it.
        handler = new ContentsHandler(this);

        // Only the literal types "local" and "online" are handled; any other type shows neither
        // the contents list nor the tip.
        if (book.getbooktype().equals("local")) {
            contents_ll.setVisibility(View.GONE);
            tip_tv.setVisibility(View.VISIBLE);
            tip_tv.setText("没有找到小说目录！");
            Toast.makeText(getApplicationContext(), "本地图书暂不提供目录查看功能！",
                    Toast.LENGTH_SHORT).show();
        } else if (book.getbooktype().equals("online")) {
            // Kept in a field because getVipFileThread reuses it later to download the VIP
            // contents file.
            httpDownloadBook = new HttpDownloadBook(bookid);
            prb.setVisibility(View.VISIBLE);
            getContentsThread gct = new getContentsThread();
            gct.start();
        }

        // Bookmarks are loaded for every book type, local books included.
        getBookmarksThread bt = new getBookmarksThread();
        bt.start();

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ContentsAct.this.finish();
            }
        });

        btn_store.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentsAct.this, TabAct.class);
                overridePendingTransition(0, 0);
                // The flag and the two overridePendingTransition(0, 0) calls suppress the
                // transition animation when TabAct opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                close();
                intent.putExtra("flag", "contents");
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        });

        rbtn_contents
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only the button that becomes checked acts; each tab shows its list when
                        // it has data and falls back to the tip text otherwise.
                        if (isChecked) {
                            bookmark_lv.setVisibility(View.GONE);
                            if (listall != null && listall.size() > 0) {
                                contents_ll.setVisibility(View.VISIBLE);
                                tip_tv.setVisibility(View.GONE);
                            } else {
                                contents_ll.setVisibility(View.GONE);
                                tip_tv.setVisibility(View.VISIBLE);
                                tip_tv.setText("没有找到小说目录！");
                            }

                        }
                    }
                });
        rbtn_bookmark
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            contents_ll.setVisibility(View.GONE);
                            if (marks != null && marks.size() > 0) {
                                bookmark_lv.setVisibility(View.VISIBLE);
                                tip_tv.setVisibility(View.GONE);
                            } else {
                                bookmark_lv.setVisibility(View.GONE);
                                tip_tv.setVisibility(View.VISIBLE);
                                tip_tv.setText("没有添加书签！");
                            }

                        }
                    }
                });

        contents_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Converts a page-relative row to an index into listall; for example, page 3 row 4
                // gives (3 - 1) * 10 + 4 = 24.
                position = (pageViewBar.getCurrentPage() - 1) * 10 + arg2;
                if (listall != null && listall.size() > 0) {
                    saleprice = listall.get(position).getRoll();
                    ochapterid = listall.get(position).getHref();

                    // The roll value chooses the action: "volume" entries are headings and do
                    // nothing, "chapter" entries are opened, and any other value is treated as a
                    // paid section needing purchase.
                    if (saleprice.equals("chapter") || saleprice.equals("volume")) {
                        if (saleprice.equals("volume"))
                            return;
                        else if (intentflag != null
                                && intentflag.equals("detail")) {
                            // Opens the reader itself, passing the chapter href, its absolute
                            // index and the BookInfo.
                            Intent intent = new Intent(ContentsAct.this,
                                    BookReadAct.class);
                            intent.putExtra("href",
                                    listall.get(position).getHref());
                            intent.putExtra("section_num", position);
                            intent.putExtra("flag", "contents");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bookids", book);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // Returns result code 1 with href and section_num to the activity that
                            // started this one for a result, then closes.
                            Intent data = new Intent();
                            data.putExtra("href",
                                    listall.get(position).getHref());
                            data.putExtra("section_num", position);
                            setResult(1, data);
                            ContentsAct.this.finish();
                        }
                    } else {
                        // "Load" being true marks the user as logged in; otherwise the login
                        // screen opens with flag "contents".
                        if (sp.getBoolean("Load", false)) {
                            startProgressDialog("正在购买...");
                            BuysectionThread bs = new BuysectionThread();
                            bs.start();
                        } else {
                            Toast.makeText(ContentsAct.this, "请登录后再购买",
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ContentsAct.this,
                                    LoginAct.class);
                            intent.putExtra("flag", "contents");
                            startActivity(intent);
                        }
                    }
                }
            }

        });

        // Returns the bookmark's start offset and book path with RESULT_OK so the caller can jump
        // to that place.
        bookmark_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (marks != null && marks.size() > 0) {
                    Intent data = new Intent();
                    data.putExtra("begin", marks.get(arg2).getBegin());
                    data.putExtra("path", marks.get(arg2).getBookPath());
                    setResult(RESULT_OK, data);
                    ContentsAct.this.finish();
                }
            }
        });

        // Remembers the row for DeleteOne and opens MarkDialog; returning true consumes the long
        // press, so the item click does not also fire.
        bookmark_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                if (marks != null && marks.size() > 0) {
                    remove_id = arg2;
                    md.show();
                    md.setCanceledOnTouchOutside(true);
                }
                return true;
            }
        });
    }

    /**
     * Final step after a successful purchase. It mirrors the free-chapter branch, but the returned
     * result uses code 20 and also carries obookid.
     */
    private void VipSection(int section_num, String ochapterid,
                            String obookid) {
        if (intentflag != null && intentflag.equals("detail")) {
            Intent intent = new Intent(ContentsAct.this,
                    BookReadAct.class);
            intent.putExtra("href", ochapterid);
            intent.putExtra("section_num", section_num);
            intent.putExtra("flag", "contents");
            Bundle bundle = new Bundle();
            bundle.putSerializable("bookids", book);
            intent.putExtras(bundle);
            startActivity(intent);

        } else {
            Intent intent = new Intent();
            intent.putExtra("section_num", section_num);
            intent.putExtra("href", ochapterid);
            intent.putExtra("obookid", obookid);
            this.setResult(20, intent);
            this.finish();
        }
    }

    /**
     * Reads every row from DbHelper.select, walking the cursor from the last row back to the first
     * so bookmarks are added in reverse cursor order. Only rows whose column 1 equals name are
     * kept: column 0 is the id, 2 the path, 3 the start offset and 4 the text. Runs on
     * getBookmarksThread; the helper stays in dbHelper for later deletes.
     */
    private void getBookmark(String name) {
        dbHelper = new DbHelper(mContext);
        try {
            mCursor = dbHelper.select();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCursor.getCount() > 0) {
            for (int i = 0; i < mCursor.getCount(); i++) {
                BookMark bookMark = new BookMark();
                // With 3 rows, i = 0 moves to position 2 and i = 2 moves to position 0.
                mCursor.moveToPosition(mCursor.getCount() - (i + 1));
                String str = mCursor.getString(1);
                if (str.equals(name)) {
                    bookMark.setID(mCursor.getInt(0));
                    bookMark.setName(name);
                    bookMark.setBookPath(mCursor.getString(2));
                    bookMark.setBegin(mCursor.getInt(3));
                    bookMark.setText(mCursor.getString(4));
                    marks.add(bookMark);
                }
            }
        }
        dbHelper.close();
        mCursor.close();
    }

    /**
     * The page bar counts pages from 1 and the adapter from 0, hence the minus one; mAdapter
     * exists only after message 0 bound the contents.
     */
    @Override
    public void onNextPage(pageEvent e) {
        mAdapter.gotoPage((pageViewBar.getCurrentPage()) - 1);
    }

    @Override
    public void onPrevPage(pageEvent e) {
        mAdapter.gotoPage((pageViewBar.getCurrentPage()) - 1);
    }

    @Override
    public void onFirstPage(pageEvent e) {
        mAdapter.gotoPage(0);
    }

    @Override
    public void onLastPage(pageEvent e) {
        // The last page index is the page count minus one; for example, 25 entries at 10 per page
        // give 3 pages, so index 2.
        mAdapter.gotoPage(pageViewBar.getPageCount() - 1);
    }

    @Override
    public void onGotoPage(pageEvent e, int page) {
        mAdapter.gotoPage(pageViewBar.getCurrentPage() - 1);
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive. Message
     * codes: 0 means contents loaded, 2 bookmarks loaded, 3 purchase response stored in result, 4
     * VIP file stored in vipfile.
     */
    private static class ContentsHandler extends Handler {
        private WeakReference<ContentsAct> mAct;

        public ContentsHandler(ContentsAct mAct) {
            this.mAct = new WeakReference<ContentsAct>(mAct);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContentsAct mAct = this.mAct.get();
            switch (msg.what) {
                case 0:
                    prb.setVisibility(View.GONE);

                    if (mAct.listall != null && mAct.listall.size() > 0) {
                        // Gives the bar the total entry count, from which it derives pages of 10.
                        mAct.pageViewBar.setCount(mAct.listall.size());
                        mAct.contents_ll.setVisibility(View.VISIBLE);
                        mAct.mAdapter = new ContentsAdapter(mAct, mAct.listall);
                        mAct.contents_lv.setAdapter(mAct.mAdapter);
                    } else {
                        mAct.contents_ll.setVisibility(View.GONE);
                        mAct.tip_tv.setVisibility(View.VISIBLE);
                        mAct.tip_tv.setText("没有找到小说目录！");
                    }
                    break;
                case 2:
                    if (mAct.marks != null && mAct.marks.size() > 0) {
                        // BookmarkAdapter is an inner class, so it is created through the activity
                        // instance with mAct.new.
                        mAct.markAdapter = mAct.new BookmarkAdapter(mAct,
                                mAct.marks);
                        mAct.bookmark_lv.setAdapter(mAct.markAdapter);
                    }
                    break;
                case 3:
                    // Closes the progress dialog opened by startProgressDialog before the click
                    // started BuysectionThread.
                    mAct.pgd.dismiss();
                    if (mAct.result != null) {
                        try {
                            // Any parse error or non-string field goes to the catch, which only
                            // prints the stack trace; the message toast appears for both success
                            // and failure codes.
                            JSONObject jso = new JSONObject(mAct.result);
                            mAct.message = (String) jso.get("message");
                            mAct.code = (String) jso.get("result");
                            if (mAct.code.equals("success")) {
                                // A "success" code starts the VIP contents download, which leads
                                // to message 4.
                                getVipFileThread gvft = mAct.new getVipFileThread();
                                gvft.start();

                            } else {
                                mAct.cbd.show();
                            }
                            Toast.makeText(mAct, mAct.message,
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(mAct, "获取购买信息失败！", Toast.LENGTH_SHORT)
                                .show();
                    break;
                case 4:
                    if (mAct.vipfile != null) {
                        InputStream vipin;
                        try {
                            // Parses the downloaded VIP contents file with PullXml to get obookid,
                            // closes the stream, then hands the stored position and chapter href
                            // to VipSection.
                            vipin = new FileInputStream(mAct.vipfile);
                            PullXml pxl = new PullXml();
                            mAct.obookid = pxl.PullParseXml(vipin);
                            vipin.close();
                            mAct.VipSection(mAct.position, mAct.ochapterid,
                                    mAct.obookid);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds bookmarks to rows with the view-holder pattern; it shares the activity's list, so
     * deletions show after notifyDataSetChanged.
     */
    private class BookmarkAdapter extends BaseAdapter {
        private List<BookMark> marks;
        private LayoutInflater inflater;
        private viewHolder vHolder;

        public BookmarkAdapter(Context context, List<BookMark> bookMarks) {
            marks = bookMarks;
            // The inflater comes from the application context.
            inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return marks.size();
        }

        public Object getItem(int arg0) {
            return marks.get(arg0);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views carry their holder in the tag, so findViewById runs only when a new row
         * is inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                vHolder = (viewHolder) convertView.getTag();
            } else {
                vHolder = new viewHolder();
                convertView = inflater.inflate(R.layout.bookmark_item, null);
                vHolder.bookmark_txt = (TextView) convertView
                        .findViewById(R.id.bookmarktxt);
                vHolder.book_name = (TextView) convertView
                        .findViewById(R.id.bookname);
                convertView.setTag(vHolder);
            }

            if (marks != null && marks.size() > 0) {
                vHolder.book_name.setText(marks.get(position).getName());
                vHolder.bookmark_txt.setText(marks.get(position).getText());
            }
            return convertView;
        }

    }

    /**
     * Caches the two text views of a bookmark row.
     */
    static class viewHolder {
        private TextView bookmark_txt;
        private TextView book_name;
    }

    /**
     * First MarkDialog button: closes the dialog, then deletes the long-clicked bookmark.
     */
    private View.OnClickListener listener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (md != null && md.isShowing()) {
                md.dismiss();
            }
            DeleteOne();
        }
    };

    /**
     * Second MarkDialog button: closes the dialog, then deletes every bookmark listed for this
     * book.
     */
    private View.OnClickListener listener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (md != null && md.isShowing()) {
                md.dismiss();
            }
            DeleteAll();
        }
    };

    /**
     * Recharge button of the purchase-failed dialog: opens AlixPay with the current user id.
     */
    private View.OnClickListener listener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ContentsAct.this, AlixPay.class);
            intent.putExtra("userid", userid);
            startActivity(intent);
            cbd.dismiss();
        }
    };

    /**
     * Other button of that dialog: closes it and leaves this activity.
     */
    private View.OnClickListener listener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cbd.dismiss();
            ContentsAct.this.finish();
        }
    };

    /**
     * The page bar's go-to button opens the cached dialog from onCreateDialog.
     */
    private View.OnClickListener gotolistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(GOTODIALOG);
        }
    };

    /**
     * Deletion is reachable only after a long click on a populated list, so markAdapter and the
     * dbHelper from getBookmark exist. The list row is removed and the view refreshed first; then
     * the matching database row is deleted by its stored ID and the helper is closed.
     */
    private void DeleteOne() {
        if (marks != null && marks.size() > 0 && remove_id != -1) {
            BookMark removed = marks.remove(remove_id);
            markAdapter.notifyDataSetChanged();
            dbHelper.delete(removed.getID());
            dbHelper.close();
        }
    }

    /**
     * Deletes the bookmarks listed for this book.
     */
    private void DeleteAll() {
        // Each database row is deleted by its ID before the list is cleared, because the IDs come
        // only from the list entries.
        if (marks != null) {
            for (BookMark mark : marks)
                dbHelper.delete(mark.getID());
            marks.clear();
            markAdapter.notifyDataSetChanged();
            dbHelper.close();
        }
    }

    /**
     * The EditText is final so the OK handler can read it when pressed. Empty input means page 1;
     * otherwise the text is parsed as an integer and passed to the page bar, for example "4" goes
     * to page 4.
     */
    private Dialog gotoPageDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.gotopagedialog,
                null);
        final EditText et_page = (EditText) view.findViewById(R.id.et_page);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("跳转");
        builder.setView(view);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String string = et_page.getText().toString();
                        int page;
                        if (string.equals(""))
                            page = 1;
                        else {
                            page = Integer.parseInt(string);
                        }
                        pageViewBar.gotoPage(page);
                    }
                });

        builder.setNegativeButton("取消 ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        return builder.create();
    }

    /**
     * Runs the contents download and parse off the main thread, assigns listall, then posts
     * message 0 so the handler binds it.
     */
    private class getContentsThread extends Thread {
        @Override
        public void run() {
            super.run();
            listall = httpDownloadBook.parseContentsFile();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Loads bookmarks off the main thread, then posts message 2 so the handler binds them.
     */
    private class getBookmarksThread extends Thread {
        @Override
        public void run() {
            super.run();
            getBookmark(name);
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * The dialog is created once, and its message is set only at creation, so later calls with
     * different text keep the first text.
     */
    private void startProgressDialog(String str) {
        if (pgd == null) {
            pgd = NewProgressDialog.createDialog(this);
            pgd.setMessage(str);
        }
        pgd.show();
    }

    /**
     * Re-reads USER_ID at purchase time so a login done after onCreate is used, stores the
     * response in result and posts message 3.
     */
    private class BuysectionThread extends Thread {
        @Override
        public void run() {
            super.run();
            BuyVipSection bvs = new BuyVipSection();
            userid = sp.getString("USER_ID", "");
            result = bvs.getbuyresult(userid, ochapterid);
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Downloads the VIP contents file with the shared downloader, stores it in vipfile and posts
     * message 4.
     */
    private class getVipFileThread extends Thread {
        @Override
        public void run() {
            super.run();
            vipfile = httpDownloadBook.downloadvipContentsFile();
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }
    }
}
