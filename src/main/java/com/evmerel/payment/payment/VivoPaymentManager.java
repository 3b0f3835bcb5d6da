/*
 * Routes payment and recharge requests either to activities in the separately installed
 * com.vivo.sdkplugin package or to the local PaymentActivity and PaymentRechargeActivity, and
 * passes results on to registered listeners. The static payment and recharge methods choose the
 * route with checkIfAPKExits, and payment also writes the caller's package name into the bundle. A
 * lazily created shared instance holds the listener list. payResult and rechargeResult save the
 * latest result in the VivoBaseAccount preferences before notifying listeners in registration
 * order.
 */
package com.evmerel.payment.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.evmerel.payment.PaymentActivity;
import com.evmerel.payment.PaymentRechargeActivity;

import java.util.ArrayList;

public class VivoPaymentManager {
	
	private Context context;
	private ArrayList<OnVivoPayResultListener> listeners = new ArrayList<OnVivoPayResultListener>();
	private static VivoPaymentManager instance;
	
	/**
	 * The first call's context is kept; later calls return that same instance and ignore their
	 * argument. Because the constructor is public, an instance built directly has its own,
	 * separate listener list.
	 */
	public static VivoPaymentManager getInstance(Context context) {
		if (instance == null) {
			instance = new VivoPaymentManager(context);
		}
		
		return instance;
	}

    public VivoPaymentManager(Context context) {        
        this.context = context;
        
    }
	
    /**
     * Null is ignored. A listener added twice is notified twice, and each remove takes out only
     * one occurrence.
     */
    public void registeListener(OnVivoPayResultListener listener) {
    	if (listener != null) {
    		listeners.add(listener);
    	}
    }
    
    public void unRegistListener(OnVivoPayResultListener listener) {
    	if (listener != null) {
    		listeners.remove(listener);
    	}
    }
    
    public static void payment(Context context, Bundle bundle) {
        String packageName = context.getPackageName();
        // The caller's bundle is changed in place, so it carries the package name afterwards.
        bundle.putString("package", packageName);
        Log.d("package", "packageName1=" + packageName);
        if (checkIfAPKExits(context)) {
        	startPluginPayment(context, bundle, "PaymentActivity");
        } else {
        	// Local route: the context must be an Activity, because it is cast before
        	// startActivity.
        	Intent paymentIntent = new Intent(context, PaymentActivity.class);
        	paymentIntent.putExtra("payment_params", bundle);
        	((Activity) context).startActivity(paymentIntent);
        }
         
    }
    
    public static void recharge(Context context) {
    	if (checkIfAPKExits(context)) {
        	startPluginPayment(context, null, "PaymentRechargeActivity");
        } else {
        	Intent paymentIntent = new Intent(context, PaymentRechargeActivity.class);
        	((Activity) context).startActivity(paymentIntent);
        }
    }
    
    public static boolean checkIfAPKExits(Context context)
    {
        try
        {
            // getApplicationInfo throws NameNotFoundException when the package is absent, so the
            // method returns true only when the plugin is installed. The logged flag is true only
            // for a null result.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.vivo.sdkplugin", 0);
            boolean flag;
            if(applicationInfo == null)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            Log.d("package", "checkIfAPKExits1=" + flag);
                    
            if(applicationInfo != null)
            {
                return true;
            } else
            {
                return false;
            }
        }
        catch(android.content.pm.PackageManager.NameNotFoundException ex)
        {
            return false;
        }
    }
    
    /**
     * Opens com.evmerel.payment.<name> inside the plugin package. A null bundle sends no
     * payment_params extra.
     */
    public static void startPluginPayment(Context context, Bundle bundle, String name) 
    {
	Intent paymentIntent = new Intent();
	// The new-task flag allows a context that is not an Activity to start the plugin activity.
	paymentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// The class name is the fixed prefix plus name; for example, "PaymentActivity" becomes
	// com.evmerel.payment.PaymentActivity.
	ComponentName comp = new ComponentName("com.vivo.sdkplugin", "com.evmerel.payment."+name );
	paymentIntent.setComponent( comp );
	if (bundle != null) {
		paymentIntent.putExtra("payment_params", bundle);
	}
		 
	context.startActivity(paymentIntent);
    }
    
    public void payResult(String transNo, boolean success, String resultCode, String payMsg) {
    	// Each result overwrites the previous one in the preferences, and commit writes
    	// synchronously before any listener runs.
    	SharedPreferences sp = context.getSharedPreferences("VivoBaseAccount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("transNo", transNo);
		editor.putString("result_code", resultCode);
		editor.putString("pay_msg", payMsg);
		editor.putBoolean("pay_result", success); 
		editor.commit();
		
		// Listeners must not register or unregister during this loop, because the ArrayList
		// iterator throws ConcurrentModificationException on such a change.
		for (OnVivoPayResultListener listener : listeners) {
			listener.payResult(transNo, success, resultCode, payMsg);
		}
    }
    
    public void rechargeResult(String transNo, boolean success, String resultCode, String payMsg) {
    	SharedPreferences sp = context.getSharedPreferences("VivoBaseAccount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// transNo is stored under "uid", so a recharge result replaces the stored uid and leaves
		// an earlier payment's transNo in place.
		editor.putString("uid", transNo);
		editor.putString("result_code", resultCode);
		editor.putString("pay_msg", payMsg);
		editor.putBoolean("pay_result", success); 
		editor.commit();
		
		for (OnVivoPayResultListener listener : listeners) {
			listener.rechargeResult(transNo, success, resultCode, payMsg);
		}
    }
}
