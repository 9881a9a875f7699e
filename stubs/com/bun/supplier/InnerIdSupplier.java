// Stand-in for the MSA device-identifier SDK (not served): the supplier type that the native-bound
// com.bun.miitmdid.c.d.a implements.
package com.bun.supplier;

public interface InnerIdSupplier extends IdSupplier {
    void a(SupplierListener listener);

    boolean a();

    boolean isSupported();

    String getUDID();

    void shutDown();
}
