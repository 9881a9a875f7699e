/*
 * Fetches anonymous device identifiers through MdidSdkHelper and hands them to a listener.
 * getDeviceIds starts the SDK with this object as its callback. When the SDK calls OnSupport, the
 * OAID, VAID and AAID values are logged and passed as a map to the AppIdsUpdater. A null supplier
 * ends the callback without notifying the listener.
 */
package com.jw.plugin;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.HashMap;
import java.util.Map;

public class MiitHelper implements IIdentifierListener {
    //查询结果回调参数说明
//     *     OAID： 匿名设备标识符
//     *     VAID: 开发者匿名设备标识符
//     *     AAID: 应用匿名设备标识符

    private AppIdsUpdater _listener;
    public MiitHelper(AppIdsUpdater listener) {
        _listener = listener;
    }

    public void getDeviceIds(Context cxt) {
        // The SDK's return code is only logged; the identifiers arrive through OnSupport, not
        // through this value.
        int errCode = CallFromReflect(cxt);
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    private int DirectCall(Context cxt) {
        return  0;
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);

    }

    /**
     * 获取回调参数
     * @param b boolean类型，是否支持匿名设置ID。true：支持，false：不支持
     * @param idSupplier 匿名设备标识符操作接口回调参数
     */
    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        // Key case differs: "OAID" is upper case while "vaid" and "aaid" are lower, so listeners
        // must look them up exactly as written.
        Map<String, String> values = new HashMap<>();
        values.put("OAID", oaid);
        values.put("vaid", vaid);
        values.put("aaid", aaid);

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(b ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        Log.i("JWPlugin", "Get Device OAID:" + builder.toString());

        // Called whether b is true or false; b itself is not passed to the listener.
        if (_listener != null) {
            _listener.OnIdsAvalid(values);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(Map<String,String> ids);
    }
}
