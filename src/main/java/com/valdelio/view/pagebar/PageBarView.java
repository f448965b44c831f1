/*
 * Shows a paging bar with first, previous, next and last buttons plus current-page and page-count
 * labels, and keeps the paging state for a list of items. Setting the page size or item count
 * recomputes the page count and start index, resets to page one when the current page no longer
 * exists, then refreshes which buttons and labels show. Each navigation action updates
 * currentPage, remeasures, and then sends a pageEvent to every registered OnPagedListener. The
 * goto button is not handled here; its click listener comes from the caller.
 */
package com.valdelio.view.pagebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelio.R;

import java.util.HashSet;
import java.util.Iterator;

public class PageBarView extends LinearLayout implements View.OnClickListener {
    
    private int  pageCount = 0;  
    private int perPage = 10;    
    private int itemCount = 0;     
    private int  currentPage = 1; 
    private int startIndex = 0;
    /**
     * Because this is a set, adding the same listener twice keeps one entry, and notification
     * order follows the HashSet's iteration order rather than registration order.
     */
    protected HashSet<OnPagedListener>  listeners = new HashSet<OnPagedListener>();
    
    private  pageEvent pEvent = null;
    
    private LayoutInflater mInflater; 
    private RelativeLayout layout; 

    private ImageButton btFirstPage;
    private ImageButton btPrevPage;
    private ImageButton btNextPage;
    private ImageButton btLastPage;
    private ImageButton btGotoPage;
    private TextView  tPageCount;
    private TextView  tCurrentPage;
        
    public PageBarView(Context context) {
        this(context, null);
    }
    
    public PageBarView( Context context , AttributeSet attrs ){
        super( context, attrs );

        mInflater = LayoutInflater.from(context);
        
        // The layout is inflated with no parent and attached only in onFinishInflate, which the
        // framework calls after this view is inflated from XML.
        layout = (RelativeLayout)mInflater.inflate(R.layout.bar_page, null);
        
        btFirstPage = (ImageButton) layout.findViewById(R.id.pager_first);    
        btFirstPage.setOnClickListener(this);
        btPrevPage = (ImageButton) layout.findViewById(R.id.pager_prev);     
        btPrevPage.setOnClickListener(this);
        btNextPage = (ImageButton) layout.findViewById(R.id.pager_next);
        btNextPage.setOnClickListener(this);
        btLastPage = (ImageButton) layout.findViewById(R.id.pager_last);
        btLastPage.setOnClickListener(this);   
        btGotoPage = (ImageButton) layout.findViewById(R.id.pager_turn);
        tPageCount = (TextView) layout.findViewById(R.id.pager_count); 
        tCurrentPage = (TextView) layout.findViewById(R.id.pager_current);    
        
    }   
    
    public void setOnGotoPageClickListener( OnClickListener listener ){
    	btGotoPage.setOnClickListener(listener);
    }
    
    public void addPagedListener( OnPagedListener  listener )  {      
        if(listeners == null){
            listeners = new HashSet<OnPagedListener>();     
        }  
        listeners.add(listener);            
    }

    public void removePagedListtener(OnPagedListener  listener ) {                
        if(listeners != null){ 
            listeners.remove(listener);        
            pEvent = new pageEvent(this);
            notifyListeners(pEvent);
        }
    }

    public void notifyListeners( pageEvent e ){
        // The callback is chosen by the event's code; a code outside the five cases in the switch
        // reaches no listener method.
        Iterator<OnPagedListener>  iter = listeners.iterator();
        while ( iter.hasNext()){        
        	OnPagedListener listener = iter.next();
            e.onPageEvent(e);
            // 事件码: 1 末页, 2 上一页, 3 下一页, 4 首页, 5 跳转
            switch (e.getEventCode()){
            case 4:
                listener.onFirstPage(e);
                break;
            case 1:      
                listener.onLastPage(e);
                break;
            case 5:
            	listener.onGotoPage(e,e.getEventPage());
            	break;
            case 3:
                listener.onNextPage(e);
                break;
            case 2:
                listener.onPrevPage(e);
                break;        	
            }
        }
    } 

    protected void onFinishInflate (){
        // Measuring before attaching sets the layout's visibility first: with the default zero
        // items and ten per page, the bar starts out invisible.
        measurePage();
        addView(layout, new LinearLayout.LayoutParams(      
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT));    
        super.onFinishInflate();
    }
    
    public void measurePage(){
        measurePageCount(); 
    }

    public void reMeasure(){
        // Re-applies the stored page size and item count; each setter remeasures, and then a third
        // measurement runs.
        this.setPageSize(this.perPage);
        this.setCount(this.itemCount);
        this.measurePageCount();
    }
    public void setPageSize(int pageSize){
        // pageSize must not be zero: with a zero size and a non-negative count, the modulo in
        // measurePageCount throws ArithmeticException.
        this.perPage = pageSize;
        measurePage();
    }
    
    public int getPageSize(){
        return perPage;
    }
    
    public void setCount(int itemCount){
        this.itemCount = itemCount;
        measurePage();
    }
       
    public int getPageCount(){
        return pageCount;
    }
    
    public int getCurrentPage(){
        return currentPage;
    }
    public int getStartIndex(){
    	return this.startIndex;
    }
    
    private void nextPage(){
        // On the last page the page stays put, but the remeasure and the next-page event still
        // run.
        if(currentPage < pageCount ){
            currentPage++;
        }else{
            currentPage = pageCount;
        }
        measurePage();
        
        // Listeners are called only after measurePage, so getCurrentPage and getStartIndex already
        // hold the new values when they are called back; the event's matching method runs before
        // notifyListeners dispatches on its code.
        if(this.listeners != null){     
            this.pEvent = new pageEvent(this);
            pEvent.onNextPage(pEvent);
            notifyListeners(pEvent);
        }
    }
    
    private void prevPage(){        
        if(currentPage > 0 ){
            currentPage--;
        }else{
            currentPage = 1;
        }        
        measurePage();
        
        if(this.listeners != null){  
            this.pEvent = new pageEvent(this);
            pEvent.onPrevPage(pEvent);
            notifyListeners(pEvent);
        }
    } 
    
    private void lastPage(){
        currentPage = pageCount;
        measurePage();
        
        if(this.listeners != null){   
            this.pEvent = new pageEvent(this);
            pEvent.onLastPage(pEvent);
            notifyListeners(pEvent);
        }
    }

    private void firstPage(){
        currentPage = 1;
        measurePage();
        if(this.listeners != null){  
            this.pEvent = new pageEvent(this);
            pEvent.onFirstPage(pEvent);
            notifyListeners(pEvent);
        }
    }    
    
    public void gotoPage(int page){
    	// Clamps the request into 1..pageCount before applying it: with 3 pages, gotoPage(7) lands
    	// on 3 and gotoPage(0) lands on 1.
    	if(page>this.pageCount){
    		page = this.pageCount;
    	}
    	if(page<1){
    		page = 1;
    	}
        this.currentPage = page;
        measurePage();
        if(this.listeners != null){  
            this.pEvent = new pageEvent(this);
            pEvent.onGotoPage(pEvent,pEvent.getEventPage());
            notifyListeners(pEvent);
        }
    }
    
    private void display(){
    	// Hides the whole bar when everything fits on one page; for example, 10 items at 10 per
    	// page give one page and an invisible bar.
    	if(itemCount < perPage || pageCount == 1){
    		layout.setVisibility(LinearLayout.INVISIBLE);
    		return;
    	}
    	layout.setVisibility(LinearLayout.VISIBLE);
        if(currentPage <= 1){
            btFirstPage.setVisibility(LinearLayout.INVISIBLE);
            btPrevPage.setVisibility(LinearLayout.INVISIBLE);
            btNextPage.setVisibility(LinearLayout.VISIBLE);
            btLastPage.setVisibility(LinearLayout.VISIBLE);     
        }else if (currentPage < pageCount){
            btFirstPage.setVisibility(LinearLayout.VISIBLE);
            btLastPage.setVisibility(LinearLayout.VISIBLE); 
            btNextPage.setVisibility(LinearLayout.VISIBLE);
            btPrevPage.setVisibility(LinearLayout.VISIBLE);    
        }else if(currentPage == pageCount){
            btFirstPage.setVisibility(LinearLayout.VISIBLE);
            btPrevPage.setVisibility(LinearLayout.VISIBLE);
            btNextPage.setVisibility(LinearLayout.INVISIBLE);
            btLastPage.setVisibility(LinearLayout.INVISIBLE);  
        }
        
        tCurrentPage.setText(""+currentPage);

        tPageCount.setText("" +pageCount);
    }
    
    private void measurePageCount(){
        
        // This is ceiling division with at least one page: 25 items at 10 per page give 2 full
        // pages plus a remainder, so 3 pages; 30 items give 3; 0 to 9 items give 1.
        if(itemCount<perPage){
            pageCount = 1;
        }else if(itemCount%perPage == 0){
            pageCount = itemCount/perPage;
        }else{  
            pageCount = itemCount/perPage+1;
        }
        startIndex = (currentPage-1)*perPage;
        // If the count shrank below the current page, for instance from page 4 of 50 items down to
        // 15 items at 10 per page, firstPage resets to page one, re-enters this method to set
        // startIndex to 0, and fires a first-page event; display then runs again here.
        if(currentPage>pageCount){
            firstPage();
        }
        display();
    }

    public void onClick(View v) {       
        // Only the four navigation buttons route here; any other id is ignored.
        if(v.getId() == R.id.pager_first){
            this.firstPage();
        }else if(v.getId() == R.id.pager_prev){
            this.prevPage();
        }else if(v.getId() == R.id.pager_next){
            this.nextPage();
        }else if(v.getId() == R.id.pager_last){
            this.lastPage();
        }
    }

}
