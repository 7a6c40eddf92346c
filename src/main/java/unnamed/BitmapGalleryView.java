/*
 * Shows the bitmaps of a picker activity as a paged grid, lets the user swipe between pages, and
 * returns the tapped bitmap's index to the activity. The constructor loads either drawable or
 * sprite-sheet bitmaps, depending on the activity's type, decoding the first one itself to size
 * the grid cells and starting a background worker. onDraw lays out items 0 to lastIndex row by row
 * across pages of screen width, records how many items fit on a page and animates scrollX back to
 * zero. onTouchEvent maps touches to the cell rectangles of one page, changes currentPage after a
 * swipe longer than half a screen, and on a tap inside the pressed cell sets the result and
 * finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import cn.com.lw.BitmapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *<code>BitmapGalleryView</code> is a customized view 
 */

public class BitmapGalleryView extends View {
	
	final BitmapActivity activity;
	
	private Paint dotPaint;
	private Paint selectedDotPaint;
	
	/**
	 * Holds the x of the last ACTION_DOWN; ACTION_MOVE measures its drag distance from here.
	 */
	private float touchDownX;
	Bitmap []bitmaps;
	/**
	 * Spacing in pixels between cells and from the page's left and top edges; it is computed from
	 * integer arithmetic in the load methods.
	 */
	private float pageGap;
	private int pageCount;   // index of the last page (begins from zero)

	private int itemWidth;
	private int itemHeight;
	
    /**
     * Temporary horizontal offset of the whole grid. A drag sets it, and after release onDraw
     * steps it back to zero.
     */
    private float scrollX;
    /**
     * Offset that puts the current page on screen, always -currentPage times the screen width once
     * a touch has ended.
     */
    private float startX;
    private int currentPage;
    private int selectedIndex;
    
    boolean largeImage=false;   //whether the texture is 1024 pixels wide or high
    
    /**
     * Cell rectangles for a single page in screen coordinates, reused for every page because
     * indexAt adds the page offset.
     */
    private List<Rect> hitRects = new ArrayList<Rect>();
    /**
     * The cell slot within a page that was pressed, not a bitmap index; ACTION_UP fires a
     * selection only when the release lands in the same slot.
     */
    private int pressedIndex;
    /**
     * 999 means no highlight; it is compared with bitmap indices in onDraw.
     */
    private int highlightIndex = 999;   //save the index of bitmap being clicked
	 
    private int scrollState; //0: no scrolling. 1: scroll left. 2:scroll right.
    private int pageSize;    //the element count of a page
	private boolean firstLayout;  //whether this view is first layout or not used in OnDraw();
	
	private Paint highlightPaint;    //used to highlight a specific element of the image
	
    int lastIndex;   //save the last layouted image element
    final Resources resources=getResources();
	Handler handler=new GalleryHandler(this);
	 
	public BitmapGalleryView(BitmapActivity parent,Context context){
	   
	     super(context);
		 
	     activity=parent;
	     
		 // Screen size is stored on the activity before loading, because the load and layout
		 // methods below divide by the screen width; 40 scaled pixels are taken off the height,
		 // and onDraw draws the page dots on that line.
		 activity.setDisplay(activity.getWindowManager().getDefaultDisplay());
		 
		 activity.setScreenWidth(BitmapActivity.getDisplay(activity).getWidth());
		 activity.setScreenHeight((int)(BitmapActivity.getDisplay(activity).getHeight()-activity.scaleWidth(40)));
	     
	     firstLayout=true;	 
	     highlightPaint=new Paint(Paint.DITHER_FLAG);
	     highlightPaint.setAlpha(150);
	     
	     switch(activity.type){
	       case 0:{
	    	   loadDrawableBitmaps();
	    	   break;
	       }
	       case 1:{
	    	   loadPlistBitmaps();
	    	   break;
	       }
	     }
		 
		 initPaints();
		 
		 computeHitRects();
	  
	}
	
	/**
	 * Turns a cell slot on the visible page into a bitmap index. For example, with pageSize 12 and
	 * currentPage 2, slot 3 maps to bitmap 27. pageSize is zero until onDraw first overflows a
	 * page.
	 */
	private int indexAt(int p){
		return p+pageSize*currentPage;
	}
	 
	 // load normal bitmaps
	 private void loadDrawableBitmaps(){
		 
		  int id=activity.settings.getResId("drawable","bg_00" );	
		  int height=0;
		  int width=0;
		  
		  bitmaps=new Bitmap[9];
		     
		  
		  BitmapFactory.Options opts = new BitmapFactory.Options();
		  // The first decode reads only the image bounds, so no bitmap is produced yet; outWidth
		  // and outHeight feed the sample size below.
		  opts.inJustDecodeBounds = true;
		
		  bitmaps[0] = BitmapFactory.decodeResource(resources, id, opts);
		    
		    
		  width=100;
		  height=100;
		    
		   if(activity.type==0){
			   width=200;
			   height=200;
		   }
		    
		   opts.inJustDecodeBounds = false;
		   // The sample size is the larger of the two integer ratios against a 200 by 200 target.
		   // For example, an 800 by 600 image gives 600/200 = 3 and 800/200 = 4, so inSampleSize
		   // is 4; a result of 0 for a small image is raised to 1.
		   int heightRatio = opts.outHeight/height;
		   int widthRatio = opts.outWidth/width;
		   //use the larger ratio
		   if (heightRatio > widthRatio)
		   {
		       opts.inSampleSize = heightRatio;
		   }
		   else {
		       opts.inSampleSize = widthRatio;
		   }
		   
		   if(opts.inSampleSize<=0)
		   {
			   opts.inSampleSize=1;
		   }
		   
		   // Only slot 0 of the nine-slot array is decoded here; its size sets the grid cell size
		   // before the BitmapDecodeThread is started.
		   bitmaps[0] = BitmapFactory.decodeResource(resources, id, opts);
		 
		   BitmapDecodeThread decode = new BitmapDecodeThread(this, id,opts);
		   decode.start();
       
		   itemWidth=bitmaps[0].getWidth();
		   itemHeight =bitmaps[0].getHeight();

		   int factor=activity.getScreenWidth()/itemWidth;
	    
		   // The gap leaves room for three cells across. For example, a 720-pixel screen and
		   // 200-pixel cells give factor 3 and a gap of (720 - 600) / 3 = 40.
		   pageGap=(activity.getScreenWidth()-itemWidth*3)/factor;
	 
	 }
	 
     // load sprite frame
	 private void loadPlistBitmaps(){
	    	 
	    	 String []fileNames=resources.getStringArray(activity.settings.getResId("array", "plist_name") );
	    	 int []numbers=resources.getIntArray(activity.settings.getResId("array", "plist_num" ) );
	    	 
	    	 List<FrameSpec> spec=new ArrayList<FrameSpec>();
	    	 Bitmap []sheets=new Bitmap[fileNames.length];
	    	 
	    	 for(int m=0;m<fileNames.length;m++){
	    		 
	    		 int resId=activity.settings.getResId( "drawable","zz"+fileNames[m]);
	    		
	    		 sheets[m]=BitmapFactory.decodeResource(resources,resId );
                 spec.addAll(new FrameLoader(activity.getApplicationContext(),fileNames[m], "_1.png").load());
	    	 }
	    	 
             // The array is sized to the total number of frame specs across every sheet, while
             // only the first frame is cut here; the sheets, specs and per-sheet counts go to the
             // BitmapSlicer.
             bitmaps=new Bitmap[spec.size()];
             
             Integer[]specificFrameBounds=spec.get(0).getBounds();
	    	 
	    	 // Frame bounds are used as stored only when sheet 0 has a side of exactly 1024
	    	 // pixels; otherwise each bound is passed through activity.scaleRatio with the sheet
	    	 // height before cutting.
	    	 if(sheets[0].getWidth()==1024 || sheets[0].getHeight()==1024){
	    		 largeImage=true;
	    	 }
	    	 
	    	 if(largeImage){
	    		 bitmaps[0]=Bitmap.createBitmap(sheets[0], specificFrameBounds[0], specificFrameBounds[1], specificFrameBounds[2], specificFrameBounds[3]);
	    	 }
	    	 else{
	    		 bitmaps[0]=Bitmap.createBitmap(
	    				 sheets[0],
	    				 (int)activity.scaleRatio(specificFrameBounds[0],sheets[0].getHeight()),
	    				 (int)activity.scaleRatio(specificFrameBounds[1],sheets[0].getHeight()),
	    				 (int)activity.scaleRatio(specificFrameBounds[2],sheets[0].getHeight()),
	    				 (int)activity.scaleRatio(specificFrameBounds[3],sheets[0].getHeight()));
	    	
	    	 }
	    	
	    	 
	    	 BitmapSlicer slicer=new BitmapSlicer(this,spec,numbers,sheets);
	    	 slicer.start();
	    	 
	         itemWidth=bitmaps[0].getWidth();
	    	 itemHeight=bitmaps[0].getHeight();
	    	 
	    	 int factor=activity.getScreenWidth()/itemWidth;
	    	 
	    	 // This local pageCount hides the field. For example, on a 720-pixel screen with
	    	 // 100-pixel frames, factor is 7, the local count is 4, and the gap is (720 - 360) / 4
	    	 // = 90.
	    	 int pageCount=factor/2+1;
	    	 pageGap=(activity.getScreenWidth()-activity.getScreenWidth()/2)/pageCount;
	    }
	 
	 private void initPaints()
	 {
		dotPaint = new Paint();
		dotPaint.setColor(0xFF88CEFF);
		dotPaint.setAntiAlias(true);
		dotPaint.setDither(true);
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeJoin(Paint.Join.ROUND);
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setStrokeWidth(6);
		
		selectedDotPaint = new Paint();
		selectedDotPaint.set(dotPaint);
		selectedDotPaint.setColor(0xFFFFDA9F);
		selectedDotPaint.setStrokeWidth(8);
	 }
	 
	 /**
	  * Walks the same cell layout as onDraw, but only over the first page; it stops before adding
	  * a cell whose row would pass the screen height. With a 40 gap and 200-pixel cells on a 720
	  * screen, x runs 40, 280, 520, and then wraps.
	  */
	 private void computeHitRects(){
		    
	    float x=pageGap;
	    float y=pageGap;
	    
	    for(int index=0;index<bitmaps.length;index++){
	   
	    	if(index>0){
			    	x+=itemWidth;
			    	x+=pageGap;
			    	pageCount=index+1;

			    	if(x+itemWidth>  activity.getScreenWidth()){
			    	 y+=itemHeight;
			    	 y+=pageGap;
			    	 
			    	 x=pageGap;
			    	 
			    	 if(y+itemHeight>activity.getScreenHeight()){
			    		 break;
			    	 }
		    	  }
	    		 
	    	 }
	    	 
	    Rect r = new Rect((int)x ,(int)y,(int)x+itemWidth,(int)y+itemHeight);
        hitRects.add(r);
	    
	    }
	 }
	 
	 @Override protected void onDraw(Canvas canvas)
	 {
	    float x=pageGap;
	    float y=pageGap;
	    
	    int page=1;
	    
	    canvas.save();
	    // The scroll offset applies only to the grid; the canvas is restored before the page dots,
	    // so the dots stay fixed.
	    canvas.translate(scrollX, 0);
	    
	    for(int index=0;index<=lastIndex;index++){
		   if(index>0){
		    	x+=itemWidth;
		    	x+=pageGap;

		    	// The overflow test uses the right edge of the current page, so when a new page
		    	// begins, x jumps one screen width to the right and y returns to the top.
		    	if(x+itemWidth>activity.getScreenWidth()*page){
		    	
		    	 y+=itemHeight;
		    	 y+=pageGap;
		    	 
		    	 if(y+itemHeight>activity.getScreenHeight()){
		    		 if(firstLayout){
		    		    // The index of the first item that spills onto page 2 equals the number of
		    		    // items per page, which indexAt needs; it is recorded only once.
		    		    pageSize=index;
		    		    firstLayout=false;
		    		 }
		    		 page++;
		    		 y=pageGap;
		    	 }
		    	 
		    	 x=pageGap+activity.getScreenWidth()*(page-1);
		    	  
		    	}
	    	}
		
		 
		
		 if(highlightIndex==index){
	         canvas.drawBitmap(bitmaps[index],x+startX, y, highlightPaint);
	     }else{
	    	 canvas.drawBitmap(bitmaps[index],x+startX, y, null);
		 }
	 }
	 
	 // page counts the pages drawn, so this stores the last page's zero-based index, which bounds
	 // swipes in onTouchEvent.
	 pageCount=page-1;   //index of the last page
	
	 // State 1 slides scrollX down and state 2 slides it up by 20 scaled pixels per frame,
	 // clamping at zero; each invalidate() asks for the next frame until the offset settles.
	 if(scrollState==1){
		  scrollX-=activity.scaleWidth(20);
		  if(scrollX<0){
			  scrollX=0;
			  scrollState=0;
		  }
		  invalidate();
	  }else if(scrollState==2){
		  scrollX+=activity.scaleWidth(20);
		  if(scrollX>0){
			  scrollX=0;
			  scrollState=0;
		  }
		  invalidate();
	  }
	  
	  canvas.restore();

	  // The dots are centred on the screen. For example, with three pages, 40-pixel spacing and a
	  // 720 screen, the start is 360 - 60 + 20 = 320, so the dots land at 320, 360 and 400.
	  float pageNumberLocationX=activity.getScreenWidth()/2-(pageCount+1)/2f*activity.scaleWidth(40)+activity.scaleWidth(20);
		
	  for(int p=0;p<pageCount+1;p++){
		   if(currentPage==p){
			  canvas.drawPoint(pageNumberLocationX+p*activity.scaleWidth(40), activity.getScreenHeight()-activity.scaleWidth(40), selectedDotPaint);
		  }else{
		      canvas.drawPoint(pageNumberLocationX+p*activity.scaleWidth(40),activity.getScreenHeight()-activity.scaleWidth(40), dotPaint);
		  }	  
	  }
	 }
	 
	 @Override public boolean onTouchEvent(MotionEvent event) {
	    
	    float x=event.getX();
	    float y=event.getY();

	    switch (event.getAction()) {
	     case MotionEvent.ACTION_DOWN:
		 touchDownX=x;
		 for(int index=0;index<hitRects.size();index++){
			 
			 Rect r=hitRects.get(index);
			 if(r.contains((int)x,(int)y)){
				pressedIndex=index;
			    highlightIndex=indexAt(index);
			    invalidate();
			    break;
			 }
		 }
		 
		break;
	     case MotionEvent.ACTION_MOVE:
		 // pressedIndex stays at its last value when the press missed every cell, so this checks
		 // against that older slot.
		 Rect r = hitRects.get(pressedIndex);
		 if(!r.contains((int)x,(int)y)) {
			highlightIndex = 999;
		 }
		 
		 float dx=x-touchDownX;
		 // A drag moves the grid only after it passes a quarter of a cell width, so a small wobble
		 // during a tap does not scroll.
		 if(Math.abs(dx)>itemWidth/4){
			   scrollX=dx; 
		  }
		 
		 invalidate();
		break;
	     case MotionEvent.ACTION_UP:

		  highlightIndex = 999;
		  
		  // After a page change, scrollX is pushed by one screen width, so the content appears
		  // where the finger left it once startX is updated; onDraw then slides it to zero. For
		  // example, a drag of -400 on a 720 screen moves to the next page with scrollX 320.
		  if(-scrollX>=activity.getScreenWidth()/2&& currentPage<pageCount){
	    	  currentPage+=1;
	    	  scrollX+=activity.getScreenWidth();
		  }else if(scrollX>=activity.getScreenWidth()/2&&currentPage>0){
			  currentPage-=1;
			  scrollX-=activity.getScreenWidth();
		  }
		  
		  startX=-currentPage*activity.getScreenWidth();
		  
		  for(int index=0;index<hitRects.size();index++){
			 	 
				 r=hitRects.get(index);
				 if(r.contains((int)x,(int)y)){
					
					if(pressedIndex==index){
					  selectedIndex=indexAt(index);
					  // Slots on the last page can map past the end of the array, so only indices
					  // that exist are returned as type and bitmapNum.
					  if(selectedIndex<bitmaps.length){
						 Intent data = new Intent(); 
                    	 Bundle bundle = new Bundle(); 
                    	 bundle.putInt("type", activity.type); 
                    	 bundle.putInt("bitmapNum", selectedIndex);
                    	 data.putExtras(bundle);  
                    	 activity.setResult(Activity.RESULT_OK,data); 
					    
					     activity.finish(); 
				
					  }	 
				    }
					
					break;
				 }
			 }
		  
		 // A positive leftover offset animates down to zero, and a negative one animates up to
		 // zero, giving the slide into place.
		 if(scrollX>0){
		      scrollState=1;
		 }else if(scrollX<0){
			   scrollState=2;
		 }
		  
		 invalidate();
		break;
	    }
	    return true;
	}

	
}
