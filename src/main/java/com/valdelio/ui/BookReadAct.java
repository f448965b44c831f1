/*
 * Shows a book as full-screen pages in a page-turning widget. A local book is opened straight from
 * a file. An online book first loads a contents list and then fetches chapter files on worker
 * threads. Those threads write shared fields such as path, list and result, then post a numbered
 * message to ReadHandler, which opens the chapter, runs the purchase step or reports an error on
 * the UI thread. Touches turn pages through BookPageFactory, and at a chapter's first or last page
 * they move section_num and start the next download or purchase. Reading position and display
 * settings go to SharedPreferences, and bookmarks go to a database mirrored in marks.
 */
package com.valdelio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.BookInfo;
import com.valdelio.data.BookMark;
import com.valdelio.data.DbHelper;
import com.valdelio.data.Section;
import com.valdelio.data.parser.PullXml;
import com.valdelio.net.BuyVipSection;
import com.valdelio.net.HttpDownloadBook;
import com.valdelio.pay.AlixPay;
import com.valdelio.util.BookPageFactory;
import com.valdelio.util.PreferenceHelper;
import com.valdelio.view.CreateBookDialog;
import com.valdelio.view.CustomMenu;
import com.valdelio.view.NewProgressDialog;
import com.valdelio.view.PageWidget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookReadAct extends BaseActivity {
    /**
     * Request codes for startActivityForResult; the value of TOLOGIN is also compared against the
     * result code the contents screen returns, inside the TOCONTENTS branch of onActivityResult.
     */
    private static int TOCONTENTS = 0; //到目录页
    private static int TOLOGIN = 1; //到登录界面
    private static int TOLOGIN2 = 2;//到登录界面

    /**
     * Character offset where the shown page starts in the current chapter file; it is static, and
     * onCreate overwrites it with the per-book saved value, so it must be saved to editor before
     * the activity goes away to be kept.
     */
    static int begin = 0; //读到的文件位置
    /**
     * editor belongs to sp, the per-book file holding path, begin, section and hasread; spEditor
     * belongs to preferences, the shared config file holding font size, brightness, background
     * index and colour for all books.
     */
    private SharedPreferences.Editor editor;//存放文件位置用
    private SharedPreferences preferences; //存放阅读的配置(整个应用)
    private SharedPreferences.Editor spEditor;
    private SharedPreferences sp;  //存放阅读的配置(根据书名)
    /**
     * Kept as seek bar progress plus 15, so the default 40 sits at progress 25.
     */
    private int font_size;//设置字体大小
    /**
     * Index into imageid, 0 to 4; index 3 is the one drawn with white text, the others with black.
     */
    private int imageID; //选择的背景图片序号
    int text_color; // 字体颜色
    private int height;
    private int width;
    /**
     * Window brightness from 0 to 1, equal to the light bar's progress divided by Max_Brightness,
     * so progress 50 gives 0.5.
     */
    private float fBrightness; //亮度
    /* 这些是翻页效果需要的变量 */
    Bitmap mCurPageBitmap, mNextPageBitmap;
    /**
     * Each canvas draws into the bitmap of the same name; the factory paints pages here and
     * PageWidget animates between the two bitmaps.
     */
    Canvas mCurPageCanvas, mNextPageCanvas;
    BookPageFactory pagefactory; //书页
    /* 翻页效果包装类 */
    private PageWidget mPageWidget;
    private WindowManager.LayoutParams lp = null; //设置屏幕亮度用
    private PopupWindow pop; //自定义的菜单
    private SeekBar font_bar; //字体大小拖动条
    private SeekBar light_bar; //设置屏幕亮度
    private DbHelper db;
    private Cursor mCursor;
    /**
     * This book's bookmarks only, read in reverse cursor order; getIDfromDB searches it, so it
     * must be reloaded after every insert or delete.
     */
    private List<BookMark> marks = new ArrayList<BookMark>();
    private String name;
    private String path = ""; //根据路径打开图书
    int Max_Brightness = 100;
    private int featureId;
    private Menu menu;//菜单
    private Button marks_btn;
    private BookInfo bookInfo;
    /**
     * Index in list of the chapter being read; static so ReadHandler, a static class, reads and
     * writes it directly.
     */
    private static int section_num = 0;
    /**
     * Chapter link being bought or downloaded; onActivityResult reads it again after a login to
     * finish the purchase.
     */
    private String href;
    /**
     * Contents entries filled by DownloadContentsThread; it stays null for local books, which the
     * page-turn code checks before changing chapter.
     */
    private List<Section> list;
    /**
     * When this is "contents", the intent's section_num is used and the chapter opens at offset 0
     * instead of the saved position.
     */
    private String intentflag = "";
    private HttpDownloadBook httpdownloadbook;
    private CreateBookDialog cbd;
    private String saleprice;
    private String userid;
    private String title1, title2;
    private SharedPreferences usersp;
    private File vipfile;
    private String message;
    private String code;
    private String obookid;
    /**
     * Raw JSON text of the purchase reply, written by BuysectionThread and parsed in message 3; an
     * empty string means no reply.
     */
    private String result;
    private Context mContext;


    /**
     * Background drawables indexed by imageID. The radio buttons do not map in order: rbtn_3
     * selects index 4 and rbtn_4 selects index 3.
     */
    private int[] imageid = new int[]{
            R.drawable.bg, R.drawable.bg1, R.drawable.bg2, R.drawable.bg4, R.drawable.bg3
    };

    /** <p/>
     * 重写 onDestroy 取消传感器监听的注册
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pop-up is its own window tied to this activity, so it is closed before the activity
        // ends.
        if (pop.isShowing()) {
            pop.dismiss();
        }
        sensorManager.unregisterListener(sensorEventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listening stops while the activity is hidden and restarts in onResume, so shakes only
        // count on the visible reader.
        sensorManager.unregisterListener(sensorEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Accelerometer readings come at the UI rate; every registration here is paired with the
        // unregister in onPause.
        if (sensorManager != null)
            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu opens only when it has at least one item; the opening itself is caught
        // in onMenuOpened, which shows the custom pop-up instead.
        menu.add("");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Kept so that a tap in the screen centre can call this method with the same arguments as
        // the menu key.
        this.featureId = featureId;
        this.menu = menu;
        // The menu key toggles the pop-up: a second press while it is showing hides it.
        if (pop.isShowing())
            pop.dismiss();
        else {
            //这里加入是判断选择书签，按钮上要有变化
            // A bookmark of this chapter file whose offset equals the start of the current page
            // makes the button read "-书签", which means remove. The label is the bookmark state
            // that the click handler reads back later.
            marks_btn.setText(pagefactory != null && getIDfromDB() != -1 ? "-书签" : "+书签");
            //这里来涉监测选择框状态
            font_bar.setProgress(font_size - 15);
            // Brightness 0.5 shows as progress 50 on a bar of 100.
            light_bar.setProgress((int) (Max_Brightness * fBrightness));
            // Marks the radio button that matches the stored background before the pop-up appears.
            SetCheckedButton();
            pop.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
        }
        // Returning false stops the system options menu from showing, so only the pop-up appears.
        return false;
    }

    /**
     * Turns a strong shake into a background change, with a 1500 ms gap between accepted readings
     * and a flag that blocks a new change until the previous one is drawn.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        private long lastUpdateTime = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < 1500)
                return;
            lastUpdateTime = currentUpdateTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Threshold from preferences, compared with the absolute value of each axis.
            // Accelerometer readings include gravity, so a resting device already reports about
            // 9.8 on one axis; a threshold at or below that fires without any shake.
            int medumValue = PreferenceHelper.getSensitivity(mContext);


            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
                    || Math.abs(z) > medumValue) {

                // Cleared here and set true again only at the end of message 5, so one shake gives
                // exactly one background step even if readings arrive before the handler runs.
                if (isfinish) {
                    isfinish = false;
                    vibrator.vibrate(500); //震动
                    Message msg = new Message();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            }


        }

    };


    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            // A touch outside the pop-up closes it; returning false leaves the event for other
            // handlers.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                pop.dismiss();
            }
            return false;
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = false;
            // Pressing the menu key while the pop-up has focus closes it and consumes the key, so
            // onMenuOpened does not reopen it.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_MENU) {
                pop.dismiss();
                flag = true;
            }
            return flag;
        }
    };
    /**
     * 这是CreateBookDialog的充值点击事件
     */
    private View.OnClickListener listener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //这里去到充值界面
            Intent intent = new Intent(BookReadAct.this, AlixPay.class);
            // The payment screen needs the user id read from userInfo in onCreate.
            intent.putExtra("userid", userid);
            startActivity(intent);
            cbd.dismiss();
        }

    };
    /**
     * 这是CreateBookDialog的退出点击事件
     */
    private View.OnClickListener listener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving the dialog by exit also closes the reader, since the chapter it refused
            // stays unreadable.
            cbd.dismiss();
            finish();
        }

    };
    /**
     * 这是CustomMenu的书签和目录点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.contents:
                    // The contents screen gets the book, its name and showbtn; whatever it selects
                    // comes back through onActivityResult under TOCONTENTS.
                    intent = new Intent(BookReadAct.this, ContentsAct.class);
                    Bundle b = new Bundle();
                    b.putSerializable("bookids", bookInfo);
                    b.putString("name", name);
                    intent.putExtra("showbtn", showbtn);
                    intent.putExtras(b);
                    startActivityForResult(intent, TOCONTENTS);
                    if (pop.isShowing())
                        pop.dismiss();
                    break;
                case R.id.back:
                    finish();
                    break;
                case R.id.marks:
                    // The button label is the bookmark state set in onMenuOpened: "+" adds one at
                    // this page and "-" removes the matching one.
                    String str = marks_btn.getText().toString();
                    if (str.equals("+书签")) {
                        //这里存入数据库中
                        db.insert(name, path, pagefactory.getM_mbBufBegin(), pagefactory.getFirstLoneWord());
                        marks_btn.setText("-书签");
                    } else if (str.equals("-书签")) {
                        //这里从数据库中删除
                        int mid = getIDfromDB();
                        // With no match in marks, nothing is deleted and only the label is reset.
                        if (mid == -1) {
                            marks_btn.setText("+书签");
                        } else {
                            //这里需要支持删除操作
                            db.delete(mid);
                            marks_btn.setText("+书签");
                        }
                    }

                    // Reloads marks from the database so a new bookmark gets its row id, which a
                    // later removal through getIDfromDB needs.
                    UpdateMarksList(); //更新书签列表
                    db.close();
                    break;
            }

        }

    };
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Values are saved only when the finger leaves the bar, while onProgressChanged applies
        // them live on every step.
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_fonts://字体大小
                    spEditor.putInt("font_size", font_size);
                    spEditor.commit();
                    break;
                case R.id.sb_light: //亮度的保存
                    spEditor.putFloat("brightness", fBrightness);
                    spEditor.commit();
                    break;
            }


        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_fonts: //字体大小
                    //这里要将参数传给页页管理类
                    font_size = seekBar.getProgress() + 15;

                    pagefactory.setFontSize(font_size);
                    pagefactory.onDrawBitmap(mCurPageCanvas);
                    pagefactory.onDrawBitmap(mNextPageCanvas);
                    mPageWidget.postInvalidate();

                    break;
                case R.id.sb_light: //亮度
                    //改变亮度
                    fBrightness = ((float) progress) / Max_Brightness;
                    lp.screenBrightness = fBrightness;
                    BookReadAct.this.getWindow().setAttributes(lp);
                    break;
            }

        }
    };
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events from the group are ignored, so only the newly chosen button changes
            // the page.
            if (isChecked) {
                //这里要注意：将颜色和背景合在一起，
                // 用户应该选择好的背影图片和配对字体
                switch (buttonView.getId()) {
                    case R.id.rbtn_0:
                        text_color = Color.BLACK;
                        imageID = 0;
                        break;
                    case R.id.rbtn_1:
                        text_color = Color.BLACK;
                        imageID = 1;
                        break;
                    case R.id.rbtn_2:
                        text_color = Color.BLACK;
                        imageID = 2;
                        break;
                    case R.id.rbtn_3:
                        text_color = Color.BLACK;
                        // rbtn_3 selects index 4 and rbtn_4 selects index 3 with white text;
                        // SetCheckedButton uses the same swapped mapping in reverse.
                        imageID = 4;
                        break;
                    case R.id.rbtn_4:
                        text_color = Color.WHITE;
                        imageID = 3;
                        break;

                }
                pagefactory.setFontColor(text_color);
                pagefactory.setBgBitmap(BitmapFactory.decodeResource(BookReadAct.this.getResources(), imageid[imageID]));
                pagefactory.onDrawBitmap(mCurPageCanvas);
                pagefactory.onDrawBitmap(mNextPageCanvas);
                mPageWidget.postInvalidate();

                // Saved in the shared config file, so the choice applies to every book.
                spEditor.putInt("imageid", imageID);
                spEditor.putInt("color", text_color);
                spEditor.commit();

            }
        }
    };
    float oldDist;
    private String from;
    private Handler handler;
    private NewProgressDialog pd;
    /**
     * Set when the reader is started from outside with extras instead of a BookInfo, and passed on
     * to the contents screen.
     */
    private boolean showbtn = false;
    private boolean isfinish = true;
    /**
     * While true, a press on the page neither opens the menu nor turns the page, although the
     * touch still reaches the widget.
     */
    private boolean isnon_primary = false;
    private Vibrator vibrator;//震动
    private SensorManager sensorManager;//摇动

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果有两个startResultActivity，用requestCode来判断是那一个回应过来的intent
        if (requestCode == TOCONTENTS) {
            // 用resultCode来判断结果是不是我们需要的
            if (resultCode == RESULT_OK) {
                if (data == null)
                    return;
                Bundle bundle = data.getExtras();
                //获取path
                begin = bundle.getInt("begin"); //查看开始位置
                path = bundle.getString("path");
                resetSectionNumber(path);
                openbook(path, begin);
            } else if (resultCode == TOLOGIN) {
                if (data == null)
                    return;
                Bundle bundle = data.getExtras();
                //获取path
                String href = bundle.getString("href");
                section_num = bundle.getInt("section_num");
                if (pd != null && !pd.isShowing())
                    pd.show();
                // Offset 0 makes message 1 open the downloaded chapter at its first page.
                Thread dbt = new DownloadBookThread(href, 0);
                dbt.start();
            } else if (resultCode == 20) {
                if (data == null)
                    return;
                Bundle bundle = data.getExtras();
                //获取path
                href = bundle.getString("href");
                section_num = bundle.getInt("section_num");
                obookid = bundle.getString("obookid");
                if (pd != null && !pd.isShowing())
                    pd.show();
                // The paid chapter is fetched directly with the obookid supplied, without a new
                // purchase request.
                Thread dbt = new DownloadVipBookThread(href, 0, obookid);
                dbt.start();
            }
        }
        // Back from a login started on a forward turn: the chapter in href is bought and opens at
        // offset 0, but only if the login flag is now set.
        if (requestCode == TOLOGIN && resultCode == RESULT_OK
                && usersp.getBoolean("Load", false)) {
            Thread bs = new BuysectionThread(0, href);
            bs.start();
        }
        // Back from a login started on a backward turn: the purchase opens the chapter at its last
        // page, whose start offset is worked out from the book folder plus href.
        if (requestCode == TOLOGIN2 && resultCode == RESULT_OK
                && usersp.getBoolean("Load", false)) {
            String path = httpdownloadbook.getBookPath();
            int begin = pagefactory.getLastPageBeginBuffer(path + href);
            Thread bs = new BuysectionThread(begin, href);
            bs.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉状态栏
        mContext = this;

        // Creates pd here; later code uses pd, so this call must come first.
        startProgressDialog("请稍候...");
        lp = getWindow().getAttributes();
        // The pop-up is built before its bars and bookmark button are looked up; onMenuOpened
        // relies on all of them.
        pop = CustomMenu.getMenu(this, listener, onCheckedChangeListener, onSeekBarChangeListener, touchListener, keyListener);
        font_bar = (SeekBar) (pop.getContentView().findViewById(R.id.sb_fonts));
        light_bar = (SeekBar) (pop.getContentView().findViewById(R.id.sb_light));
        marks_btn = (Button) (pop.getContentView().findViewById(R.id.marks));
        from = getIntent().getStringExtra("from");
        // An outside launch sends name, id and type as extras, so a BookInfo is built from them;
        // otherwise a ready BookInfo is expected under "bookids".
        if (from != null && from.equals("outside")) {
            bookInfo = new BookInfo();
            bookInfo.setbookname(getIntent().getStringExtra("bookname"));
            bookInfo.setbookid(getIntent().getStringExtra("bookid"));
            bookInfo.setbooktype(getIntent().getStringExtra("booktype"));
            showbtn = true;
        } else
            bookInfo = (BookInfo) getIntent().getSerializableExtra("bookids");
        intentflag = getIntent().getStringExtra("flag");
        // The book name selects the per-book file name+"config" and filters bookmark rows, so two
        // books with the same name share both.
        name = bookInfo.getbookname();

        this.usersp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        this.userid = usersp.getString("USER_ID", "");
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        spEditor = preferences.edit();
        sp = getSharedPreferences(name + "config",
                Context.MODE_PRIVATE);  //这里只保存文件名
        editor = sp.edit();

        title1 = "充值";
        title2 = "退出";
        cbd = new CreateBookDialog(this, listener3, listener4, title1, title2);
        initBookMark(); //初始化书签列表
        // Restores this book's page offset, chapter index and chapter path, then the shared
        // display settings, each with a default for first use.
        begin = sp.getInt("begin", 0);
        //获字体大小,设置默认字体大小
        font_size = preferences.getInt("font_size", 40);
        imageID = preferences.getInt("imageid", 0);
        text_color = preferences.getInt("color", Color.BLACK);
        section_num = sp.getInt("section", 0);
        path = sp.getString("path", "");
        fBrightness = preferences.getFloat("brightness", 0.5f);
        lp.screenBrightness = fBrightness;
        // 获取屏幕分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）
        height = metric.heightPixels; // 屏幕高度（像素）

        // Both page bitmaps are full-screen RGB_565; the widget animates between them, and the
        // factory paints them through the canvases.
        mPageWidget = new PageWidget(this, width, height);
        mPageWidget.setScreen(width, height);
        mCurPageBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        mNextPageBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        mCurPageCanvas = new Canvas(mCurPageBitmap);
        mNextPageCanvas = new Canvas(mNextPageBitmap);
        Rect rect = new Rect();
        rect.bottom = height;
        rect.top = 0;
        rect.left = 0;
        rect.right = width;
        mPageWidget.setRect(rect);//设置整个容器的范围
        setContentView(mPageWidget);
        pagefactory = new BookPageFactory(width, height, font_size); //生成有字体信息的图块
        pagefactory.setBookName(name);
        pagefactory.setRect(rect);
        pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), imageid[imageID]));
        pagefactory.setFontColor(text_color);
        pagefactory.onDrawBitmap(mCurPageCanvas); //画当前页面
        pagefactory.onDrawBitmap(mNextPageCanvas);//请保证两个mPage具有相同的内容

        // Both slots get the current bitmap so nothing but the current page can show until the
        // first turn sets the real pair.
        mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);

        //监听摇晃
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        handler = new ReadHandler(this);
        pd.show();

        // Opening from the contents screen overrides the saved chapter and starts at its first
        // page.
        if (intentflag != null && intentflag.equals("contents")) {
            section_num = getIntent().getIntExtra("section_num", 0);
            begin = 0;
        }
        if (bookInfo != null)
            if (bookInfo.getbooktype().equals("online")) {
                httpdownloadbook = new HttpDownloadBook(bookInfo.getbookid());
                Thread dct = new DownloadContentsThread();
                dct.start();
            } else if (bookInfo.getbooktype().equals("local")) {
                path = bookInfo.getbookid();
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = begin;
                handler.sendMessage(msg);
            }

        mPageWidget.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent e) {
                if (v == mPageWidget) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN && !BookReadAct.this.isnon_primary) {

                        // 点击屏幕中间区域时打开菜单
                        if (e.getX() < width / 2 + 15 && e.getX() > width / 2 - 15) {
                            return BookReadAct.this.onMenuOpened(featureId, menu);
                        }
                        // Repaints the current page and stops any running animation before the new
                        // drag corner is set from the touch point.
                        pagefactory.onDrawBitmap(mCurPageCanvas);
                        mPageWidget.abortAnimation();
                        mPageWidget.calcCornerXY(e.getX(), e.getY());

                        // A drag toward the right goes back a page; otherwise the page goes
                        // forward.
                        if (mPageWidget.DragToRight()) {
                            try {
                                pagefactory.prePage();
                                begin = pagefactory.getM_mbBufBegin();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // At the chapter's first page, the previous contents entry is loaded;
                            // at entry 0 the turn stops with a toast.
                            if (pagefactory.isfirstPage()) {
                                if (section_num <= 0) {
                                    section_num = 0;
                                    Toast.makeText(getApplicationContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                section_num = section_num - 1;
                                if (list != null) {
                                    if (pd != null && !pd.isShowing())
                                        pd.show();
                                    // A roll of "chapter" or "volume" is free and downloaded
                                    // directly; any other value is paid and needs a purchase or a
                                    // login.
                                    saleprice = list.get(section_num).getRoll();
                                    href = list.get(section_num).getHref();
                                    if (saleprice.equals("chapter") || saleprice.equals("volume")) {
                                        // A "volume" entry is a heading, so it is skipped one more
                                        // step back. Passing the start undoes both steps and stops.
                                        if (saleprice.equals("volume")) {
                                            section_num = section_num - 1;
                                            if (section_num < 0) {
                                                section_num = 0;
                                                section_num = section_num + 1;
                                                Toast.makeText(getApplicationContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
                                                if (pd != null && pd.isShowing())
                                                    pd.dismiss();
                                                return false;
                                            }
                                        }
                                        href = list.get(section_num).getHref();
                                        String path = httpdownloadbook.getBookPath();
                                        // The previous chapter opens at its last page, using the
                                        // start offset of that page in the file at book folder
                                        // plus href.
                                        int begin = pagefactory.getLastPageBeginBuffer(path + href);
                                        Thread dbt = new DownloadBookThread(href, begin);
                                        dbt.start();
                                    } else if (usersp.getBoolean("Load", false)) {
                                        String path = httpdownloadbook.getBookPath();
                                        int begin = pagefactory.getLastPageBeginBuffer(path + href);
                                        Thread bs = new BuysectionThread(begin, href);
                                        bs.start();
                                    } else {
                                        pd.dismiss();
                                        Toast.makeText(getApplicationContext(), "该章节需付费，请先登录！", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent(BookReadAct.this, LoginAct.class);
                                        it.putExtra("flag", "read");
                                        // TOLOGIN2 tells onActivityResult to resume this backward
                                        // purchase at the chapter's last page.
                                        startActivityForResult(it, TOLOGIN2);
                                    }
                                }
                            }
                            // The next bitmap gets the page the factory now points to, which the
                            // animation reveals.
                            pagefactory.onDrawBitmap(mNextPageCanvas);
                        } else {
                            try {
                                pagefactory.nextPage();
                                begin = pagefactory.getM_mbBufBegin();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            if (pagefactory.islastPage()) {
                                // A local book has no contents list, so reaching its last page
                                // only reports that there are no chapters.
                                if (list == null) {
                                    section_num = 0;
                                    Toast.makeText(getApplicationContext(), "没有找到章节！", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                // At or after the final entry the turn stops, so section_num never
                                // steps past the list.
                                if (list != null && list.size() != 0 && section_num >= list.size() - 1) {
                                    Toast.makeText(getApplicationContext(), "已经是最后页", Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                                section_num = section_num + 1;
                                if (list != null) {
                                    if (pd != null && !pd.isShowing())
                                        pd.show();
                                    saleprice = list.get(section_num).getRoll();
                                    href = list.get(section_num).getHref();
                                    if (saleprice.equals("chapter") || saleprice.equals("volume")) {

                                        // A "volume" heading is skipped forward. Passing the
                                        // final entry undoes both steps and stops.
                                        if (saleprice.equals("volume")) {
                                            section_num = section_num + 1;
                                            if (list != null && list.size() != 0 && section_num > list.size() - 1) {
                                                section_num = list.size() - 1;
                                                section_num = section_num - 1;
                                                Toast.makeText(getApplicationContext(), "已经是最后页", Toast.LENGTH_SHORT).show();
                                                if (pd != null && pd.isShowing())
                                                    pd.dismiss();
                                                return false;
                                            }
                                        }

                                        // The forward chapter opens at its first page.
                                        Thread dbt = new DownloadBookThread(list.get(section_num).getHref(), 0);
                                        dbt.start();
                                    } else if (usersp.getBoolean("Load", false)) {
                                        Thread bs = new BuysectionThread(0, href);
                                        bs.start();
                                    } else {
                                        pd.dismiss();
                                        Toast.makeText(getApplicationContext(), "该章节需付费，请先登录！", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent(BookReadAct.this, LoginAct.class);
                                        it.putExtra("flag", "read");
                                        startActivityForResult(it, TOLOGIN);
                                    }
                                }
                            }
                            pagefactory.onDrawBitmap(mNextPageCanvas);
                        }
                        mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                    }

                    // The position is written on every touch event that reaches the widget, moves
                    // and releases included, so the last page shown is what onCreate restores.
                    editor.putString("path", path);
                    editor.putInt("begin", begin);
                    editor.putInt("section", section_num);
                    editor.putBoolean("hasread", true);
                    editor.commit();
                    // The widget performs the drag and curl animation for the event.
                    return mPageWidget.doTouchEvent(e);
                }
                return false;
            }

        });


    }

    /**
     * Loads every bookmark row and keeps those for this book's name into marks; the database is
     * closed again at the end.
     */
    private void initBookMark() {
        db = new DbHelper(mContext);
        try {
            mCursor = db.select();    //查询
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCursor.getCount() > 0)   ///判断数据库中是否有数据
        {
            for (int i = 0; i < mCursor.getCount(); i++) {
                BookMark bookMark = new BookMark();
                // Rows are read from the last to the first, so marks holds them in reverse cursor
                // order.
                mCursor.moveToPosition(mCursor.getCount() - (i + 1));//注意
                String mname = mCursor.getString(1);
                if (mname.equals(name)) {
                    // Column layout: 0 id, 1 book name, 2 file path, 3 byte offset, 4 first-line text.
                    bookMark.setID(mCursor.getInt(0));
                    bookMark.setBookPath(mCursor.getString(2));
                    bookMark.setBegin(mCursor.getInt(3));
                    bookMark.setText(mCursor.getString(4));
                    marks.add(bookMark);
                }
            }
        }
        db.close();
        mCursor.close();
    }

    /**
     * Opens the chapter file at an offset, sets the page title, draws both pages and saves the
     * position. Local books use the book name as title; online books use the id of the current
     * contents entry.
     */
    private void openbook(String bookpath, int begin) {
        try {
            //显示图书内容
            pagefactory.openbook(bookpath, begin);
        } catch (FileNotFoundException e)
        {
            // A missing chapter file only shows a toast; the drawing and saving below still run.
            Toast.makeText(getApplicationContext(), "无法打开文件（章节）或文件（章节）已损坏！", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bookInfo.getbooktype().equals("local"))
            pagefactory.setBookName(bookInfo.getbookname());
        else {
            // Keeps the index inside the list: with 10 entries an index of 12 becomes 9.
            if (section_num > list.size() - 1)
                section_num = list.size() - 1;
            pagefactory.setBookName(list.get(section_num).getId());
        }
        // Called after openbook so the given offset is the one drawn.
        pagefactory.setBuffBegin(begin);
        pagefactory.onDrawBitmap(mCurPageCanvas); //画当前页面
        pagefactory.onDrawBitmap(mNextPageCanvas);//请保证两个mPage具有相同的内容
        mPageWidget.postInvalidate();

        editor.putString("path", bookpath);
        editor.putInt("begin", begin);
        editor.putInt("section", section_num);
        editor.putBoolean("hasread", true);
        editor.commit();
    }

    /**
     * Returns the id of the first bookmark whose file and offset are the current page's, or -1.
     */
    private int getIDfromDB() {
        int mid = -1;
        if (marks != null && marks.size() > 0)
            for (int i = 0; i < marks.size(); i++) {
                if (marks.get(i).getBegin() == pagefactory.getM_mbBufBegin() && path.equals(marks.get(i).getBookPath())) {
                    mid = marks.get(i).getID();
                    break;
                }
            }
        return mid;
    }

    /**
     * Same reading as initBookMark, but it reuses db and leaves it open; the bookmark click
     * handler closes it after this returns.
     */
    private void UpdateMarksList() {
        marks.clear();
        try {
            mCursor = db.select();    //查询
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCursor.getCount() > 0)   ///判断数据库中是否有数据
        {
            for (int i = 0; i < mCursor.getCount(); i++) {
                BookMark bookMark = new BookMark();
                mCursor.moveToPosition(mCursor.getCount() - (i + 1));//注意
                String mname = mCursor.getString(1);
                if (mname.equals(name)) {
                    bookMark.setID(mCursor.getInt(0));
                    bookMark.setBookPath(mCursor.getString(2));
                    bookMark.setBegin(mCursor.getInt(3));
                    bookMark.setText(mCursor.getString(4));
                    marks.add(bookMark);
                }
            }
        }
        mCursor.close();
    }

    /**
     * Sets section_num to the entry whose book folder plus href equals path; if the list is empty
     * or nothing matches, section_num is left as it was.
     */
    private void resetSectionNumber(String path) {
        if (list == null || list.size() <= 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            String href = list.get(i).getHref();
            String bookpath = httpdownloadbook.getBookPath();
            if ((bookpath + href).equals(path)) {
                section_num = i;
                return;
            }
        }
    }

    /**
     * The dialog and its message are created only once; later calls just show the same dialog.
     */
    private void startProgressDialog(String str) {        //开启加载的动画
        if (pd == null) {
            pd = NewProgressDialog.createDialog(this);
            pd.setMessage(str);
        }
        pd.show();
    }

    /**
     * Checks the radio button for imageID with the same swap as onCheckedChanged: 3 checks rbtn_4
     * and 4 checks rbtn_3.
     */
    private void SetCheckedButton() {
        switch (imageID) {
            case 0:
                RadioButton rbtn = (RadioButton) pop.getContentView().findViewById(R.id.rbtn_0);
                rbtn.setChecked(true);
                break;
            case 1:
                rbtn = (RadioButton) pop.getContentView().findViewById(R.id.rbtn_1);
                rbtn.setChecked(true);
                break;
            case 2:
                rbtn = (RadioButton) pop.getContentView().findViewById(R.id.rbtn_2);
                rbtn.setChecked(true);
                break;
            case 3:
                rbtn = (RadioButton) pop.getContentView().findViewById(R.id.rbtn_4);
                rbtn.setChecked(true);
                break;
            case 4:
                rbtn = (RadioButton) pop.getContentView().findViewById(R.id.rbtn_3);
                rbtn.setChecked(true);
                break;
        }
    }

    /**
     * Asks the server to buy the chapter href for the current user, stores the reply in result,
     * then posts message 3 with the page offset in arg2.
     */
    private class BuysectionThread extends Thread {
        private String href;
        private int begin;

        public BuysectionThread(int begin, String herf) {
            this.begin = begin;
            this.href = herf;
        }

        @Override
        public void run() {
            super.run();
            BuyVipSection bvs = new BuyVipSection();
            // Read again because a login finished just before this thread started may have changed
            // the stored id.
            userid = usersp.getString("USER_ID", "");
            result = bvs.getbuyresult(userid, href);
            Message msg = new Message();
            msg.what = 3;
            msg.arg2 = begin;
            handler.sendMessage(msg);
        }
    }

    /**
     * Downloads the chapter href and stores its local path in path; begin -1 posts message 2 to
     * open at the last page, any other value posts message 1 with that offset.
     */
    private class DownloadBookThread extends Thread {
        private String href;
        private int begin;

        public DownloadBookThread(String href, int begin) {
            this.href = href;
            this.begin = begin;
        }

        @Override
        public void run() {
            super.run();
            path = httpdownloadbook.downloadBook(href);
            Message msg = new Message();
            if (begin == -1)
                msg.what = 2;
            else {
                msg.what = 1;
                msg.arg1 = begin;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches and parses the contents list into list, then posts message 0 to choose and load a
     * chapter.
     */
    private class DownloadContentsThread extends Thread {
        @Override
        public void run() {
            super.run();
            list = httpdownloadbook.parseContentsFile();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Like DownloadBookThread but fetches a paid chapter, which needs the obookid read from the
     * purchase reply.
     */
    private class DownloadVipBookThread extends Thread {
        private String href;
        private int begin;
        private String obookid;

        public DownloadVipBookThread(String href, int begin, String obookid) {
            this.href = href;
            this.begin = begin;
            this.obookid = obookid;
        }

        @Override
        public void run() {
            super.run();
            path = httpdownloadbook.downloadVipBook(obookid, href);
            Message msg = new Message();
            if (begin == -1)
                msg.what = 2;
            else {
                msg.what = 1;
                msg.arg1 = begin;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 与主线程关联先行管理发生内存溢出的handle
     *
     */
    private static class ReadHandler extends Handler {
        WeakReference<BookReadAct> mact;

        public ReadHandler(BookReadAct mAct) {
            mact = new WeakReference<BookReadAct>(mAct);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BookReadAct mAct = mact.get();
            switch (msg.what) {
                // Picks the chapter at section_num, moving past a volume heading. A paid chapter
                // with a known user goes to purchase; without a user it goes to message 1, which
                // opens whatever path holds or shows the error toast when it is empty. A free
                // chapter is downloaded at the saved offset.
                case 0://完成解析及初始化操作
                    if (mAct.list != null) {
                        if (mAct.list.get(section_num).getRoll().equals("volume"))
                            section_num = section_num + 1;
                        if (mAct.list.get(section_num).getisVip()) {
                            mAct.href = mAct.list.get(section_num).getHref();
                            if (mAct.userid != null && !mAct.userid.equals("")) {
                                BuysectionThread bt = mAct.new BuysectionThread(begin, mAct.href);
                                bt.start();
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = begin;
                                // Message 1 is handled at once by a direct call, not posted to the
                                // queue.
                                this.handleMessage(message);
                            }
                        } else {
                            DownloadBookThread dbt = mAct.new DownloadBookThread(mAct.list.get(section_num).getHref(), begin);
                            dbt.start();
                        }
                    }
                    break;
                // Opens the downloaded chapter at arg1; an empty path means the download did not
                // give a file.
                case 1:
                    if (mAct.pd != null && mAct.pd.isShowing())
                        mAct.pd.dismiss();
                    if (!mAct.path.equals(""))
                        mAct.openbook(mAct.path, msg.arg1);
                    else {
                        Toast.makeText(mAct.getApplicationContext(), "打开小说章节出错！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Opens the chapter at its last page, with the start offset the factory works out
                // for the file.
                case 2:
                    if (mAct.pd != null && mAct.pd.isShowing())
                        mAct.pd.dismiss();
                    if (!mAct.path.equals("")) {

                        int a = mAct.pagefactory.getLastPageBeginBuffer(mAct.path);
                        mAct.openbook(mAct.path, a);
                    } else {
                        Toast.makeText(mAct.getApplicationContext(), "打开小说章节出错！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Handles the purchase reply. On success, the obookid is read from the XML file
                // and the paid chapter is downloaded at the offset in arg2; on refusal, the
                // recharge dialog is shown. Errors from JSON or file reading are printed only,
                // after the progress dialog is already closed.
                case 3:
                    try {
                        mAct.pd.dismiss();
                        mAct.vipfile = mAct.httpdownloadbook.getVipFile();
                        if (mAct.result.equals(""))
                            Toast.makeText(mAct, "无法连接服务器！", Toast.LENGTH_SHORT).show();
                        else {
                            JSONObject jso = new JSONObject(mAct.result);
                            mAct.message = (String) jso.get("message");
                            mAct.code = (String) jso.get("result");
                            if (mAct.code.equals("success")) {
                                InputStream vipin = new FileInputStream(mAct.vipfile);
                                PullXml pxl = new PullXml();
                                mAct.obookid = pxl.PullParseXml(vipin);
                                vipin.close();
                                DownloadVipBookThread dbt = mAct.new DownloadVipBookThread(mAct.href, msg.arg2, mAct.obookid);
                                dbt.start();
                            } else {
                                // Refused: stay on the chapter that is shown, so a later turn asks for the same one.
                                mAct.resetSectionNumber(mAct.path);
                                mAct.editor.putInt("section", section_num).commit();
                                mAct.cbd.show();
                            }
                            // The server's message is shown for success and refusal alike.
                            Toast.makeText(mAct, mAct.message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Moves to the next background in order 0 to 4 and wraps, so 4 goes to 5 and then
                // back to 0; index 3 gets white text and every other index gets black.
                case 5://摇晃手机后切换背景图片
                    mAct.imageID = mAct.imageID + 1;
                    if (mAct.imageID > 4)
                        mAct.imageID = 0;
                    if (mAct.imageID == 3) {
                        mAct.text_color = Color.WHITE;
                        mAct.pagefactory.setFontColor(mAct.text_color);
                    } else {
                        mAct.text_color = Color.BLACK;
                        mAct.pagefactory.setFontColor(mAct.text_color);
                    }
                    mAct.pagefactory.setBgBitmap(BitmapFactory.decodeResource(mAct.getResources(), mAct.imageid[mAct.imageID]));
                    mAct.pagefactory.onDrawBitmap(mAct.mCurPageCanvas);
                    mAct.pagefactory.onDrawBitmap(mAct.mNextPageCanvas);
                    mAct.mPageWidget.postInvalidate();
                    mAct.spEditor.putInt("imageid", mAct.imageID);
                    mAct.spEditor.putInt("color", mAct.text_color);
                    mAct.spEditor.commit();
                    // Lets the sensor listener accept the next shake, then updates the radio
                    // buttons to the new background.
                    mAct.isfinish = true;
                    mAct.SetCheckedButton();
                    break;
            }
        }
    }


}
