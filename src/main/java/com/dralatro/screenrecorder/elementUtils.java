/*
 * Binds activities to the recording service and tracks each binding so it can be undone.
 * bindToService starts the service, then binds with a forwarder that stores the service interface
 * in the shared static sServiceLollipop before passing the event to the caller's callback, and
 * returns a token that wraps the binding context. unbindFromService uses that token to find the
 * forwarder, unbinds, and clears the static once no bindings remain. Each token should be passed
 * to unbindFromService once.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;

public class elementUtils {
	
	  public static IservicerecorderLollipop sServiceLollipop = null;
	  /**
	   * The key is the wrapper object held by the returned token, so the lookup in
	   * unbindFromService depends on getting that same object back.
	   */
	  private static HashMap<Context, ServiceConnectionForwarder> connections = new HashMap<Context, ServiceConnectionForwarder>();

	  
	  
	  public static ServiceToken bindToService(Activity realActivity) {
	        return bindToService(realActivity, null);
	  }
	  
	  public static ServiceToken bindToService(Activity realActivity, ServiceConnection callback) {
	        // An activity embedded in another binds through its parent; otherwise the activity
	        // itself is used.
	        Activity parent = realActivity.getParent();
	        
	        if (parent == null) {
	            parent = realActivity;
	        }
	        
	        
	        ContextWrapper ctx = new ContextWrapper(parent);
	        // Starting the service before binding keeps it running after clients unbind, since a
	        // started service is not destroyed just because its bindings end.
	        ctx.startService(new Intent(ctx, servicerecorderLollipop.class));
	        ServiceConnectionForwarder sf = new ServiceConnectionForwarder(callback);
	        
	        // Flags 0 means no BIND_AUTO_CREATE, so this bind relies on the service started just
	        // above.
	        if (ctx.bindService((new Intent()).setClass(ctx, servicerecorderLollipop.class), sf, 0)) {
	        	
	        	connections.put(ctx, sf);
	        	return new ServiceToken(ctx);        	
	            
	                	
	        } else {
	            Log.e("elementutils", "Failed to bind to service");
	            // Callers treat a null token as failure and finish.
	            return null;
	        }
	  }
	  
	  public static void unbindFromService(ServiceToken token) {
	        if (token == null) {
	            Log.e("elementutils", "Trying to unbind with null token");
	            return;
	        }

	        ContextWrapper ctx = token.context;
	        ServiceConnectionForwarder sf = connections.remove(ctx);
	        
	        // An unknown or already-removed wrapper is logged and ignored, so a second unbind with
	        // the same token does nothing.
	        if (sf == null) {
	            Log.e("elementutils", "Trying to unbind for unknown Context");
	            return;
	        }
	        ctx.unbindService(sf);
	        
	        // The shared interface is cleared only when the last tracked binding goes.
	        if (connections.isEmpty()) {
	        	sServiceLollipop= null;
	        }
	  }

	  
	  static final class ServiceConnectionForwarder implements ServiceConnection {
	        ServiceConnection delegate;
	        
	        ServiceConnectionForwarder(ServiceConnection delegate) {
	            this.delegate = delegate;
	        }
	        public final void onServiceConnected(ComponentName className, IBinder service) {
	        	
	        	
	             Log.v("OK!!!!", "onServiceConnected");
	        	
	        	// Each connection overwrites the shared static with its interface before the
	        	// caller's own callback runs.
	        	sServiceLollipop = IservicerecorderLollipop.Stub.asInterface(service);
	        	
	            if (delegate != null) {
	                delegate.onServiceConnected(className, service);
	            }
	        }
	        
	        public final void onServiceDisconnected(ComponentName className) {
	        	Log.v("OK!!!!", "onServiceDisconnected");
	        	
	            if (delegate != null) {
	                delegate.onServiceDisconnected(className);
	            }
	            // Cleared after the delegate is told, even while other bindings are still tracked.
	            sServiceLollipop= null;
	            
	        }
	  }
	  
	  /**
	   * Handle returned to callers; only elementUtils reads the context it holds.
	   */
	  public static class ServiceToken {
	        ContextWrapper context;
	        ServiceToken(ContextWrapper ctx) {
	            context = ctx;
	        }
	  }

	  

	 
	
	
}
