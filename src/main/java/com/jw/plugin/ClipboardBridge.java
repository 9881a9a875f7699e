/*
 * Gives Unity static calls to put a string on the system clipboard and read plain text back from
 * it. Both calls go through one lazily created instance, which the first call also adds as a
 * UI-less fragment to Unity's current activity. The clipboard work itself uses only that
 * activity's system service, not any fragment state.
 */
package com.jw.plugin;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipboardBridge extends Fragment {

    private static final String TAG = "ClipboardBridge";

    private static ClipboardBridge sBridge = null
            ;

    public static ClipboardBridge GetBridge() {
        if (sBridge == null) {
            sBridge = new ClipboardBridge();
            // commit() only schedules the add, so the fragment attaches later. The instance is
            // still usable at once, because both methods reach the clipboard through
            // UnityPlayer.currentActivity.
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(sBridge, "ClipboardBridge").commit();
        }
        return sBridge;
    }

    public static void UnityCopyToClipboard(String m_value)
    {
        GetBridge().CopyToClipboard(m_value);
    }

    public static String UnityPasteFromClipboard()
    {
        return GetBridge().PasteFromClipboard();
    }

    public void CopyToClipboard(String m_value)
    {
        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData text = ClipData.newPlainText("Label", m_value);
        clipboard.setPrimaryClip(text);
    }

    public String PasteFromClipboard()
    {
            ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // An empty clipboard has no clip, and pastes as an empty string.
            if (clip == null) {
                return "";
            }

            // Only the first item of a clip is read, and coerceToText gives a text form even for
            // an item holding a URI or intent.
            ClipData.Item item = clip.getItemAt(0);
            CharSequence charSequence = item.coerceToText(UnityPlayer.currentActivity.getApplicationContext());
            return charSequence.toString();
    }

}
