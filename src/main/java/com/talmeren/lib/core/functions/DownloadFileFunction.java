package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.utils.DownloadService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DownloadFileFunction {

	/**
	 * Inner class
	 * */
    private static class DownloadReceiver extends ResultReceiver {
    	
		/**
		 * progress is the last value received from the service, and deliveredProgress is the last
		 * value delivered to Lua. Both start at 0, so a first report of 0 is never forwarded.
		 */
		private int downCallback = 0;
		private int  progress = 0;
		private int deliveredProgress = 0;
		
        /**
         * Create a new DownloadReceiver to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if given, or from an arbitrary thread if null.
         *
         * @param handler
         */
        public DownloadReceiver(Handler handler, int downCallback) {
            super(handler);
            this.downCallback = downCallback;
        }

        /**
         * This method is called when you send a message back to it.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
     
            //Only progress results are handled
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
     
	            // Repeated progress values are dropped here, before any thread hop.
	            int intprogress = resultData.getInt("progress");
	            
	            if (progress != intprogress){
	            	progress = intprogress;
	            	Cocos2dxActivityUtil.runOnResumed(new Runnable() {
	                    @Override
	                    public void run() {
				        	
	                    	// Runs on the GL thread 50 ms after the activity is resumed. It reads
	                    	// progress when it runs, so queued updates can collapse into the
	                    	// latest value and fire once.
	                    	Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
			                    @Override
	                            public void run() {
			                    	if (progress != deliveredProgress ){
			                    		deliveredProgress = progress;
			                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(downCallback, ""+deliveredProgress);
			                            // 100 or -1 ends the transfer. The Lua function is
			                            // released, so nothing may call downCallback after this.
			                            if (deliveredProgress == 100 || deliveredProgress == -1 ){
			                                Cocos2dxLuaJavaBridge.releaseLuaFunction(downCallback);
			                            }
			                        }
			                    }
							}, 50);
	                    }
	                });
	            }
            }
        }
    }

    /**
     * Apply
     * */
    
	public static void apply(String url, String savepath, int downcallback) {
		// Without a context nothing starts, and the Lua callback is never called or released.
		Context context = Cocos2dxActivityWrapper.getContext();
		if (context != null){
 	        /* Starting Download Service */
 	        Intent intent = new Intent(context, DownloadService.class);
 	        
 	        // These extra keys, and "receiver" below, must match the names DownloadService reads.
 	        intent.putExtra("url", url);
 	        intent.putExtra("savepath", savepath);
 	        
 	        /* Send optional extras to Download IntentService */
 	        intent.putExtra("receiver", new DownloadReceiver(null, downcallback));
 	        
 	        context.startService(intent);

 		}
	}

}
