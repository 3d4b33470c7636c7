/*
 * Draws an animated live wallpaper: a background picture chosen by a stored preference is
 * stretched over the surface, and twenty bitmap elements are moved, rotated, scaled and faded on
 * top of it. When the service is created it works out a density-based scale once. Each engine's
 * constructor then loads the background and builds the elements, multiplying their pixel values by
 * that scale. Frames run on a handler loop: drawFrame paints the current state, then, while the
 * engine is visible, calls update to advance every element and posts itself again after 20 ms.
 * Visibility, surface and offset callbacks start and stop that loop, onSurfaceChanged records the
 * surface size that update uses as bounds, and a preference change reloads the background.
 */
package com.welvetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * Live wallpaper service. The fields below live on the service, not the engine, so every engine it
 * creates shares them: scale, width and height, bg and mPrefs.
 */
public class WallpaperActivity extends WallpaperService implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Background bitmap drawn stretched under the elements. It is rewritten by the preference
	 * listener, by each engine's constructor and by every onSurfaceChanged, so across engines the
	 * last writer wins.
	 */
	Bitmap bg;
	/**
	 * Display density, doubled in onCreate on screens whose diagonal is over 9 inches. The engine
	 * multiplies the pixel values it passes to kretanje by it.
	 */
	public float scale; 
	/**
	 * Size of the most recent surface, written by onSurfaceChanged. Both stay 0 until then, so
	 * before the first layout update and the preference listener read 0, and the listener picks
	 * the portrait drawable name because 0 > 0 is false.
	 */
	int height, width;
	/**
	 * Shared source of the random element positions used in update.
	 */
	Random randomGenerator;
	BitmapFactory.Options options;
	/**
	 * Preference file name, set in onCreate from the package name. Engines open the file in their
	 * constructors, which run only after the service's onCreate.
	 */
	public static String SHARED_PREFS_NAME;
	/**
	 * Each new engine's constructor replaces this with the preferences object for the same file
	 * and registers the service as its listener.
	 */
	private SharedPreferences mPrefs;
	@Override
	public void onCreate() {
		super.onCreate();
		SHARED_PREFS_NAME = "wp_" + this.getPackageName();
		scale = getResources().getDisplayMetrics().density;
		randomGenerator = new Random();
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// detekcija velicine displeja
		scale = getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		
		// Dividing the pixel diagonal by dots per inch gives the size in inches. Example: 1280 by
		// 800 at 160 dpi gives sqrt(1638400 + 640000), about 1509.4 pixels or 9.43 inches, so a
		// density of 1.0 becomes a scale of 2. A 1080 by 1920 screen at 420 dpi gives about 5.2
		// inches and keeps its density.
		double diagonal = Math.sqrt((metrics.widthPixels*metrics.widthPixels) + 
				(metrics.heightPixels*metrics.heightPixels))/metrics.densityDpi;
		
		if (diagonal > 9.0) 
			scale *= 2;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public Engine onCreateEngine() {
        // Each call builds a fresh engine, and every engine shares this service's fields and
        // handler.
        return new CubeEngine();
    }

	
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	    // Reads the picture name stored under optionOne, falling back to the firstPicture string.
	    // The key argument is never read, so any preference change reloads the background.
	    String shape = sharedPreferences.getString("optionOne", getString(R.string.firstPicture));
	    // getIdentifier returns 0 when no drawable has this name. In landscape this picks the name
	    // with the "l" prefix, as onSurfaceChanged does.
	    int resID = getResources().getIdentifier((width > height ? "l" : "") + shape, "drawable", getPackageName());
	    bg =  BitmapFactory.decodeResource(getResources(), resID);
	}
	
	    
    /**
     * Handler bound to the looper of the thread that constructs the service. Each engine posts its
     * own mDraw here, so removeCallbacks with that runnable drops only that engine's pending
     * frame.
     */
    private final Handler mHandler = new Handler();
    double inches = 0;
    
    /**
     * One wallpaper instance. It owns the element list, the two paints and the redraw loop, and
     * keeps its own orientation and visibility state while sharing size, scale and background with
     * the service.
     */
    class CubeEngine extends Engine {         
        /**
         * Paint for the elements. drawAll changes its alpha before each element, which is why the
         * background uses mPaintBG and stays fully opaque.
         */
        private final Paint mPaint = new Paint();
        private final Paint mPaintBG= new Paint();
        int time=120;
        Canvas c;
        SurfaceHolder holder;
        /**
         * Elements are drawn in list order, so later ones appear on top of earlier ones. update
         * and drawAll walk the list in the same order.
         */
        ArrayList<Elements> elements = new ArrayList<Elements>();
        /**
         * Stays false until this engine's first onSurfaceChanged, so its first layout does not
         * rescale startX.
         */
        boolean firstTime = false;
        /**
         * The orientation of this engine's last layout.
         */
        boolean landscape;
        /**
         * Gates rescheduling in drawFrame.
         */
        private boolean mVisible;
        CubeEngine() { 
            mPaint.setTextSize(72);
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(false); 
            
            mPaintBG.setAntiAlias(true);
            mPaintBG.setFilterBitmap(true);
            mPaintBG.setDither(true); 
            
            // Opened with mode 0, which is private mode. The listener call with a null key loads
            // bg at once, before any surface exists.
            mPrefs = WallpaperActivity.this.
                    getSharedPreferences(SHARED_PREFS_NAME, 0);
         	mPrefs.registerOnSharedPreferenceChangeListener(WallpaperActivity.this);
         	onSharedPreferenceChanged(mPrefs, null);
         	
    	    // Overwrites whatever the listener chose with the portrait picture; onSurfaceChanged
    	    // later picks the picture from the real surface size.
    	    String shape = mPrefs.getString("optionOne", getString(R.string.firstPicture));
    	    int resID = getResources().getIdentifier(shape, "drawable", getPackageName());
    	    bg =  BitmapFactory.decodeResource(getResources(), resID);
    	    
    	    
    	   // Each element is built from a drawable and set up by five calls. Pixel arguments are
    	   // multiplied by scale and rounded by adding 0.5 before the int cast. Example: with
    	   // scale 2, 40 * 2 + 0.5 = 80.5, which truncates to 80.
    	   Elements el1 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e1));
    	   el1.randomNastavak(false);
    	   el1.kretanje(true,95,(int) (2 * scale + 0.5f),(int) (40 * scale + 0.5f), (int) (-50 * scale + 0.5f), false);
    	   el1.alfa(false, 5000, 255, 1);
    	   el1.scale(false, 5000, 1, 0);
    	   el1.rotacija(true, 5000, 0, false);
    	   
    	   Elements el2 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e2));
     	   el2.randomNastavak(false);
     	   el2.kretanje(true,93,(int) (1 * scale + 0.5f),(int) (80 * scale + 0.5f), (int) (-100 * scale + 0.5f), false);
     	   el2.alfa(false, 5000, 255, 1);
     	   el2.scale(false, 5000, 1, 0);
     	   el2.rotacija(true, 6000, 0, true);
     	   
     	   Elements el3 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
     	   el3.randomNastavak(false);
     	   el3.kretanje(true,98,(int) (1.5 * scale + 0.5f),(int) (120 * scale + 0.5f), (int) (-50 * scale + 0.5f), false);
    	   el3.alfa(false, 5000, 255, 1);
    	   el3.scale(false, 5000, 1, 0);
      	   el3.rotacija(true, 7000, 0, false);
      	   
      	   Elements el4 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
       	   el4.randomNastavak(false);
       	   el4.kretanje(true,99,(int) (2 * scale + 0.5f),(int) (160 * scale + 0.5f), (int) (-100 * scale + 0.5f), false);
      	   el4.alfa(false, 5000,255,  1);
      	   el4.scale(false, 5000, 1, 0);
        	   el4.rotacija(true, 8000, 0, true);
        	   
          	   Elements el5 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
           	   el5.randomNastavak(false);
           	   el5.kretanje(true,97,(int) (1 * scale + 0.5f),(int) (200 * scale + 0.5f), (int) (-200 * scale + 0.5f), false);
          	   el5.alfa(false, 5000, 255, 1);
          	   el5.scale(false, 5000, 1, 0);
            	   el5.rotacija(true, 5000, 0, false);
            	   
              	   Elements el6 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
               	   el6.randomNastavak(false);
               	   el6.kretanje(true,96,(int) (3 * scale + 0.5f),(int) (240 * scale + 0.5f), (int) (-250 * scale + 0.5f), false);
              	   el6.alfa(false, 5000, 255, 1);
              	   el6.scale(false, 5000, 1, 0);
                	   el6.rotacija(true, 6000, 0, true);
                	   
                  	   Elements el7 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
                   	   el7.randomNastavak(false);
                   	   el7.kretanje(true,93,(int) (1 * scale + 0.5f),(int) (280 * scale + 0.5f), (int) (-200 * scale + 0.5f), false);
                  	   el7.alfa(false, 5000, 255, 1);
                  	   el7.scale(false, 5000, 1, 0);
                    	   el7.rotacija(true, 7000, 0, false);
                    	   
                   	   // Elements 8 to 11 use drawables e1 to e4 again, but each call decodes a
                   	   // separate bitmap, so recycling one in onDestroy leaves the others intact.
                   	   Elements el8 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e1));
                    	   el8.randomNastavak(false);
                    	   el8.kretanje(true,90,(int) (2 * scale + 0.5f),(int) (140 * scale + 0.5f), (int) (-350 * scale + 0.5f), false);
                   	   el8.alfa(false, 5000,255, 1);
                   	   el8.scale(false, 5000, 0.8f, 0);
                     	   el8.rotacija(true, 8000, 0, true);
                     	   
                       	   Elements el9 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e2));
                        	   el9.randomNastavak(false);
                        	   el9.kretanje(true,95,(int) (1.5 * scale + 0.5f),(int) (180 * scale + 0.5f), (int) (-300 * scale + 0.5f), false);
                       	   el9.alfa(false, 5000, 255, 1);
                       	   el9.scale(false, 5000, 0.8f, 0);
                         	   el9.rotacija(true, 6000, 0, false);
                         	   
                        	   Elements el10 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
                         	   el10.randomNastavak(false);
                         	   el10.kretanje(true,91,(int) (1 * scale + 0.5f),(int) (220 * scale + 0.5f), (int) (-350 * scale + 0.5f), false);
                        	   el10.alfa(false, 5000, 255, 1);
                        	   el10.scale(false, 5000, 0.8f, 0);
                          	   el10.rotacija(true, 5000, 0, true);
                          	   
                         	   Elements el11 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
                          	   el11.randomNastavak(false);
                          	   el11.kretanje(true,90,(int) (3 * scale + 0.5f),(int) (260 * scale + 0.5f), (int) (-300 * scale + 0.5f), false);
                         	   el11.alfa(false, 5000,255,  1);
                         	   el11.scale(false, 5000, 0.8f, 0);
                           	   el11.rotacija(true, 4000, 0, false);
                           	   
                          	   Elements el12 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
                           	   el12.randomNastavak(false);
                           	   el12.kretanje(true,96,(int) (1 * scale + 0.5f),(int) (80 * scale + 0.5f), (int) (-400 * scale + 0.5f), false);
                          	   el12.alfa(false, 5000, 255, 1);
                          	   el12.scale(false, 5000, 1, 0);
                            	   el12.rotacija(true, 7000, 0, true);
                            	   
                               	   Elements el13 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
                                	   el13.randomNastavak(false);
                                	   el13.kretanje(true,95,(int) (1 * scale + 0.5f),(int) (160 * scale + 0.5f), (int) (-450 * scale + 0.5f), false);
                               	   el13.alfa(false, 5000, 255, 1);
                               	   el13.scale(false, 5000, 1, 0);
                                 	   el13.rotacija(true, 6000, 0, false);
                                 	   
                               	   Elements el14 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
                                	   el14.randomNastavak(false);
                                	   el14.kretanje(true,93,(int) (2 * scale + 0.5f),(int) (80 * scale + 0.5f), (int) (-500 * scale + 0.5f), false);
                               	   el14.alfa(false, 5000, 255, 1);
                               	   el14.scale(false, 5000, 1, 0);
                                 	   el14.rotacija(true, 5000, 0, true);
                                 	   
                              	   Elements el15 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
                               	   el15.randomNastavak(false);
                               	   el15.kretanje(true,94,(int) (1.5 * scale + 0.5f),(int) (160 * scale + 0.5f), (int) (-500 * scale + 0.5f), false);
                              	   el15.alfa(false, 5000, 255, 1);
                              	   el15.scale(false, 5000, 1, 0);
                                	   el15.rotacija(true, 8000, 0, false);
                                	   
                              	   Elements el16 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
                               	   el16.randomNastavak(false);
                               	   el16.kretanje(true,97,(int) (2 * scale + 0.5f),(int) (80 * scale + 0.5f), (int) (-450 * scale + 0.5f), false);
                              	   el16.alfa(false, 5000, 255, 1);
                              	   el16.scale(false, 5000, 1, 0);
                                	   el16.rotacija(true, 6000, 0, true);
                                	   
                                 	   Elements el17 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
                                  	   el17.randomNastavak(false);
                                  	   el17.kretanje(true,98,(int) (1 * scale + 0.5f),(int) (100 * scale + 0.5f), (int) (-550 * scale + 0.5f), false);
                                 	   el17.alfa(false, 5000, 255, 1);
                                 	   el17.scale(false, 5000, 1, 0);
                                   	   el17.rotacija(true, 7000, 0, false);
                                   	   
                                 	   Elements el18 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
                                  	   el18.randomNastavak(false);
                                  	   el18.kretanje(true,90,(int) (2 * scale + 0.5f),(int) (200 * scale + 0.5f), (int) (-650 * scale + 0.5f), false);
                                 	   el18.alfa(false, 5000, 255, 1);
                                 	   el18.scale(false, 5000, 1, 0);
                                   	   el18.rotacija(false, 2000, 0, false);
                                   	   
                                 	   Elements el19 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
                                  	   el19.randomNastavak(false);
                                  	   el19.kretanje(true,90,(int) (2 * scale + 0.5f),(int) (100 * scale + 0.5f), (int) (-450 * scale + 0.5f), false);
                                 	   el19.alfa(false, 5000, 255, 1);
                                 	   el19.scale(false, 5000, 1, 0);
                                   	   el19.rotacija(false, 2000, 0, false);
                                   	   
                                  	   Elements el20 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
                                   	   el20.randomNastavak(false);
                                   	   el20.kretanje(true,90,(int) (2 * scale + 0.5f),(int) (300 * scale + 0.5f), (int) (-250 * scale + 0.5f), false);
                               	   el20.alfa(false, 5000, 255, 1);
                               	   el20.scale(false, 5000, 1, 0);
                                 	   el20.rotacija(false, 2000, 0, false);
                    	           
                    	 // This order sets the drawing order: el1 is at the bottom and el20 on
                    	 // top.
                    	 elements.add(el1);
                     	 elements.add(el2);
                     	 elements.add(el3);
                    	 elements.add(el4);
                    	 elements.add(el5);
                    	 elements.add(el6);
                    	 elements.add(el7); 
                    	 elements.add(el8);
                    	 elements.add(el9);
                    	 elements.add(el10);
                    	 elements.add(el11);
                    	 elements.add(el12);
                    	 elements.add(el13);
                    	 elements.add(el14);
                    	 elements.add(el15); 
                    	 elements.add(el16);
                    	 elements.add(el17);
                    	 elements.add(el18);
                    	 elements.add(el19);
                    	 elements.add(el20);
                   
          
            // mVisible is still false here, so this draw does not start the loop;
            // onVisibilityChanged starts it.
            drawFrame();
        }
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
           
            // Cancels this engine's pending frame before the element bitmaps are released below,
            // so no queued draw runs with them.
            mHandler.removeCallbacks(mDraw);
            // Releases every element bitmap and nulls the reference. A new surface for this
            // engine draws them again, so they go only with the engine.
            for (int i=0;i<elements.size();i++){	
      			if(elements.get(i).b != null)
            	{
            		elements.get(i).b.recycle();
            		elements.get(i).b = null;
            	}	
            }
            // Starting an activity from the service's context needs FLAG_ACTIVITY_NEW_TASK,
            // because there is no calling activity task. Reklama opens each time an engine is
            // destroyed.
            Intent i = new Intent(WallpaperActivity.this.getApplicationContext(), Reklama.class);
            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The flag is stored first because drawFrame reads it to decide whether to post the
            // next frame. The removeCallbacks inside drawFrame keeps a repeated true from queueing
            // two loops.
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                // Hidden: dropping the pending frame stops the loop until the engine becomes
                // visible again.
                mHandler.removeCallbacks(mDraw);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
		    String shape = mPrefs.getString("optionOne", getString(R.string.firstPicture));
		    int resID;
		
		    // Landscape loads the drawable named with an "l" prefix. The first surface change only
		    // sets firstTime. After that, each turn to landscape doubles startX and each turn to
		    // portrait halves it, and x snaps to startX. Example: startX 80 becomes 160 in
		    // landscape and 80 again in portrait.
		    if(width > height){
		    	resID = getResources().getIdentifier("l"+shape, "drawable", getPackageName());
			  	bg = BitmapFactory.decodeResource(getResources(), resID);	    	
		    	if(firstTime && !landscape){	
		    	      for (int i=0;i<elements.size();i++){	
		    	    	  elements.get(i).startX *=2;
	    	    		  elements.get(i).x = elements.get(i).startX;
		    	      } 
		    	}else{
		    		firstTime=true;		    		
		    	}
	  		}else{
	  			resID = getResources().getIdentifier(shape, "drawable", getPackageName());
	  			bg = BitmapFactory.decodeResource(getResources(), resID);
	  			if(firstTime && landscape){
	  		    	 for (int i=0;i<elements.size();i++){	
	  	    			 elements.get(i).startX /=2;
		    	    	 elements.get(i).x = elements.get(i).startX;
	  		    	} 	
	  			}else{
	  				firstTime=true;
		    	}
	  		}
		    // Stored after the branches so the next call compares against this layout's
		    // orientation.
		    landscape = width > height;
		   	
            // Shared by every engine. update uses these as movement bounds and random position
            // ranges, so the engine that laid out last sets them for all.
            WallpaperActivity.this.height = height;                
            WallpaperActivity.this.width = width;
      
 
            holder = getSurfaceHolder();
            c = null;
   
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cleared so a drawFrame that is running or posted does not reschedule on a surface
            // that is gone. A visibility change or onOffsetsChanged restarts the loop.
            mVisible = false;
            mHandler.removeCallbacks(mDraw);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {
            
            // A scroll while the engine is shown but its loop is stopped, as after its surface was
            // destroyed, marks it visible and restarts the redraw loop.
            if (!mVisible && isVisible()) {
                mVisible = true;
                drawFrame();
            }
        }

        void drawFrame() {
            holder = getSurfaceHolder();
            c = null;
            
            try {
                // lockCanvas returns null when no surface is ready; then nothing is drawn, but the
                // update and rescheduling below still run.
                c = holder.lockCanvas();
              
				if (c != null) {                    
                	drawAll(c);
                    drawTouchPoint(c);                    
                }
            } finally {
                try {
					// Posting sits in finally so the canvas is released even if drawing throws. An
					// IllegalArgumentException from the post is only printed, so the scheduling
					// below still runs.
					if (c != null)  holder.unlockCanvasAndPost(c);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
            }
            
            // Removing first keeps at most one pending mDraw for this engine, whether drawFrame
            // came from the loop or from a callback. update runs after drawing, so each frame
            // shows the state left by the previous update. Because the 20 ms delay is counted
            // after the work, the loop runs at most about 50 frames a second.
            mHandler.removeCallbacks(mDraw);
            if (mVisible) { 
            	update(c);
                mHandler.postDelayed(mDraw, 20);
            }
        }

      
        /**
         * Advances every element by one frame. Elements with vremenskaPromena set only count down
         * and jump. The rest may move along an angle, then rotate, pulse their scale and pulse
         * their alpha, each step switched on by its own flag. The canvas argument is not read;
         * bounds come from the service's width and height.
         */
        public void update(Canvas c){	        
    		for(int i=0;i<elements.size();i++){
    			// vremenski promene
    			
    			if(!elements.get(i).vremenskaPromena){

    				if(elements.get(i).kretanje){
    					// ugao iz stepeni u radijane
            			float pomerajX = (float)Math.cos(elements.get(i).ugao*(Math.PI / 180))*elements.get(i).brzina;
            			float pomerajY = (float)Math.sin(elements.get(i).ugao*(Math.PI / 180))*elements.get(i).brzina;
            			elements.get(i).x +=pomerajX;
    	    			elements.get(i).y +=pomerajY;

    	    			// The on-screen test uses the unscaled bitmap size as a margin. Example:
    	    			// with width 1080 and a bitmap 100 pixels wide, x counts as on screen from
    	    			// -100 up to, but not including, 1180.
    	    			if (elements.get(i).x < width + elements.get(i).b.getWidth() &&
    	    				elements.get(i).y < height + elements.get(i).b.getHeight() &&
    	    				elements.get(i).x >= 0 - elements.get(i).b.getWidth() &&
    	    				elements.get(i).y >= 0 - elements.get(i).b.getHeight()){
    	    				 elements.get(i).bioNaEkranu=true;
    	    			}else{
    	    				// Repositioning needs bioNaEkranu to have been set on an earlier
    	    				// frame; otherwise the element keeps its course.
    	    				if(elements.get(i).bioNaEkranu){
  	    				    
    	    				if(elements.get(i).randomNastavak){	
    	    					// nextInt needs a positive bound, so the element's scaled size
    	    					// must stay below the surface size. Example: width 1080, a bitmap
    	    					// 100 wide and scale 0.8 give a bound of 1000, so x falls from 0
    	    					// to 999.
    	    					elements.get(i).x = randomGenerator.nextInt(
    	    					  (int)(width - elements.get(i).b.getWidth() * elements.get(i).scale));
                  
    	    					elements.get(i).y = randomGenerator.nextInt(
    	    					  (int)(height - elements.get(i).b.getHeight() * elements.get(i).scale));
    	    					elements.get(i).bioNaEkranu=true;
    	    				}else{
    	    					// Without random placement the element returns to its start point,
    	    					// and bioNaEkranu records whether that point lies inside the same
    	    					// margins.
    	    					elements.get(i).x = elements.get(i).startX;
    	    					elements.get(i).y = elements.get(i).startY;
    	    					if (elements.get(i).x < width + elements.get(i).b.getWidth() &&
    	    		    				elements.get(i).y < height + elements.get(i).b.getHeight() &&
    	    		    				elements.get(i).x >= 0 - elements.get(i).b.getWidth() &&
    	    		    				elements.get(i).y >= 0 - elements.get(i).b.getHeight()){
    	    		    				 elements.get(i).bioNaEkranu=true;
    	    					}else{
    	    						elements.get(i).bioNaEkranu=false;
    	    					}	
        	    			}		    				
    	    				}	
    	    				// vracanje na pocetne vrednosti
    	    				elements.get(i).rotacija = elements.get(i).startRotacija;
    	    				elements.get(i).scale = elements.get(i).startScale;
    	    				elements.get(i).alfa = elements.get(i).startAlfa;
    	    				// These resets run on every frame the element is outside the margins.
    	    				// This last one replaces the bioNaEkranu value set above with the
    	    				// starting value.
    	    				elements.get(i).bioNaEkranu = elements.get(i).startBioNaEkranu;
    	    			}
    	    		}
    					
    	    		// Rotation steps brzinaRotacije degrees per frame in the chosen direction and
    	    		// is not wrapped here, since postRotate takes any angle. Example: a step of 2
    	    		// turns about 100 degrees a second at the 20 ms delay.
    	    		if(elements.get(i).rotacijaF){
    	    			if(elements.get(i).smerRotacijePozitivan){
    	    				elements.get(i).rotacija += elements.get(i).brzinaRotacije;	
    	    			}else{
    	    				elements.get(i).rotacija -= elements.get(i).brzinaRotacije;
    	    			}
    	    		}
    	    		// Scale runs between 0 and 1. At 0 or below the element may jump to a random
    	    		// spot and starts growing; at 1 or above it starts shrinking. scaleType 1
    	    		// instead snaps from 0 back to 1 and keeps shrinking, scaleType 2 snaps from 1
    	    		// to 0 and keeps growing, and any other type bounces. Example: type 1 with
    	    		// brzinaScale 0.01 takes about 100 frames, roughly 2 seconds, to go from 1 to
    	    		// 0.
    	    		if(elements.get(i).scaleF){	    			
	    				if(elements.get(i).scale <= 0){ 
	    					if(elements.get(i).randomNastavak){
	    						// Scale is 0 or below here, so each bound is at least the full
	    						// surface size.
	    						elements.get(i).x = randomGenerator.nextInt(
	    		    					  (int)(width - elements.get(i).b.getWidth() * elements.get(i).scale));
	                 
	    						elements.get(i).y = randomGenerator.nextInt(
	    		    					  (int)(height - elements.get(i).b.getHeight() * elements.get(i).scale));
	    					}
        	    			elements.get(i).scaleTag = true;
        	    			if(elements.get(i).scaleType == 1){
        	    				elements.get(i).scaleTag = false;
        	    				elements.get(i).scale = 1;
        	    			}
        	    		}else if(elements.get(i).scale >= 1){
        	    			elements.get(i).scaleTag = false;
        	    			if(elements.get(i).scaleType == 2){
	    					elements.get(i).scaleTag = true;
	    					elements.get(i).scale = 0;
	    					}
		    			} 
	    				// The step is applied after any snap, so a snapped value moves one step at
	    				// once: type 1 shows 1 minus brzinaScale, not 1.
	    				if(elements.get(i).scaleTag ){
	    					elements.get(i).scale += elements.get(i).brzinaScale;	
	    				}else{
	    					elements.get(i).scale -= elements.get(i).brzinaScale;	
	   	    			}
    	    			
    	    		}
    	    		  // Alpha bounces between brzinaAlfa and startAlfa minus brzinaAlfa. Example:
    	    		  // startAlfa 255 and a step of 5 fade down until alpha is 5 or less, then
    	    		  // climb until it is 250 or more. alfaType 1 snaps to startAlfa and keeps
    	    		  // fading, and type 2 snaps to 0 and keeps rising. At the low end the element
    	    		  // may also jump to a random spot.
    	    		  if(elements.get(i).alfaF){  
	    	    			 if(elements.get(i).alfa <= elements.get(i).brzinaAlfa){ 
		    					if(elements.get(i).randomNastavak){
		    						elements.get(i).x = randomGenerator.nextInt(
		    		    					  (int)(width - elements.get(i).b.getWidth() * elements.get(i).scale));
		                 
		    						elements.get(i).y = randomGenerator.nextInt(
		    		    					  (int)(height - elements.get(i).b.getHeight() * elements.get(i).scale));
		    					}
	        	    			elements.get(i).alfaTag = true;
	        	    			if(elements.get(i).alfaType == 1){
	        	    				elements.get(i).alfaTag = false;
	        	    				elements.get(i).alfa = elements.get(i).startAlfa;
	        	    			}
		    	    		}else if(elements.get(i).alfa >= elements.get(i).startAlfa - elements.get(i).brzinaAlfa){
		    	    			elements.get(i).alfaTag = false;
		    	    			if(elements.get(i).alfaType == 2){
		    					elements.get(i).alfaTag = true;
		    					elements.get(i).alfa = 0;
		    					}
			    			} 
		    				if(elements.get(i).alfaTag ){
		    					elements.get(i).alfa += elements.get(i).brzinaAlfa;	
		    				}else{
		    					elements.get(i).alfa -= elements.get(i).brzinaAlfa;	
		   	    			}
	    			}
	    				
    			}
    			else{    				
     				// Timed elements skip motion, rotation, scale and alpha. vremenskiPeriod drops
     				// by 20 per frame, matching the post delay; at 0 or below the element jumps to
     				// a random spot and the countdown reloads from brzinaVremenskePromene.
     				// Example: a reload value of 1000 gives a jump every 50 frames, about once a
     				// second.
     				if(elements.get(i).vremenskiPeriod <= 0){
    					elements.get(i).x = randomGenerator.nextInt(
    					  (int)(width - elements.get(i).b.getWidth() * elements.get(i).scale));
                 
    					elements.get(i).y = randomGenerator.nextInt(
    					  (int)(height - elements.get(i).b.getHeight() * elements.get(i).scale));
    					elements.get(i).vremenskiPeriod = elements.get(i).brzinaVremenskePromene;
    				}  					
     				elements.get(i).vremenskiPeriod -=20;
    			}		    		

    		}

    			
	    };
        
        /**
         * Paints one frame: a pink fill, then the background stretched to the whole canvas without
         * keeping its aspect ratio, then each element in list order.
         */
        void drawAll(Canvas c) {
        
            c.save();
           
            int i;
            // The fill shows only where the background has transparent pixels.
            c.drawColor(Color.parseColor("#F772A7"));                  
            c.drawBitmap(bg, new Rect(0, 0, bg.getWidth(), bg.getHeight()), new Rect(0, 0, c.getWidth(), c.getHeight()), mPaintBG);
            for (i=0;i<elements.size();i++){	
            	// The transforms apply in order: scale and rotate about the bitmap centre, then
            	// translate. x and y therefore place the top-left corner of the unscaled bitmap,
            	// and scaling stays centred on it. The centre uses integer division, so a 101
            	// pixel bitmap pivots at 50.
            	Matrix m= new Matrix();       	
            	m.postScale(elements.get(i).scale, elements.get(i).scale,
     				elements.get(i).b.getWidth()/2 , elements.get(i).b.getHeight()/2 );
      		 	m.postRotate(elements.get(i).rotacija, elements.get(i).b.getWidth()/2, 
      			elements.get(i).b.getHeight()/2 );
            	m.postTranslate(elements.get(i).x, elements.get(i).y);
           	    // Alpha is set on the shared paint for each element, so every element must set it
           	    // before drawing.
           	    mPaint.setAlpha(elements.get(i).alfa);        		 		
                c.drawBitmap(elements.get(i).b, m , mPaint);
            }
            
            c.restore();            
        }

        void drawTouchPoint(Canvas c) {
           
        }

        /**
         * Each run draws a frame; drawFrame posts this runnable again while the engine is visible.
         */
        private final Runnable mDraw = new Runnable() {
            public void run() {           
                drawFrame();            
            }
        };
        Matrix m = new Matrix();
        
    };
    
    
}
