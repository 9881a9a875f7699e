/*
 * Every method of this InnerIdSupplier except the constructor is declared native, so the Java side
 * only keeps the Context it is given plus private fields that start as false and three empty
 * strings and that no Java method here reads or writes again.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// Class, field and method names are bound by the native library and must not change.
public class a implements InnerIdSupplier {
    private boolean e = false;
    private String b = "";
    private String c = "";
    private String d = "";
    private Context a;
    private SupplierListener f;

    /**
     * Calls no native method; it only stores the context in field a.
     */
    public a(Context context) {
        this.a = context;
    }

    static native Context access$900(a p0);

    static native String access$1000(a p0, String p1);

    static native void access$1100(a p0);

    private native void b();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native boolean a();

    @Override
    public native boolean isSupported();

    @Override
    public native String getOAID();

    @Override
    public native String getVAID();

    @Override
    public native String getAAID();

    @Override
    public native String getUDID();

    @Override
    public native void shutDown();
}
