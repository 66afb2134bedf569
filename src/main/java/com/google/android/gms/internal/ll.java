/*
 * Passes every argument, together with this factory, into a new lm and hands it with the context
 * to ho.b, returning that call's lb. Any throwable from the call is wrapped in an ln with the
 * message "Webview initialization failed." and the cause. sneakyThrow then rethrows it unchecked,
 * so the method declares no exceptions.
 */
package com.google.android.gms.internal;

import android.content.Context;
import androidx.annotation.Nullable;

@ayu
public final class ll{public final lb a(Context context, mr viewSpec, String name, boolean firstOption, boolean secondOption, @Nullable th signalSource, zzaiy versionInfo, ana adsConfig, com.google.android.gms.ads.internal.am adManager, com.google.android.gms.ads.internal.bo adDependency, aik extras){try{try{return ho.b(context,new lm(this,context,viewSpec,name,firstOption,secondOption,signalSource,versionInfo,adsConfig,adManager,adDependency,extras));}catch(Throwable e){throw new ln(this,"Webview initialization failed.",e);}}catch(Throwable thrown){throw sneakyThrow(thrown);}
}

// Rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{throw (T) thrown;}
}
