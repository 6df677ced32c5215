/*
 * Physical keys, each paired with a PreferenceKey and a label string resource.
 * HardwareKeyMap.HardwareKey turns each one into its Android KeyEvent code and reads the label as
 * its description.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;

public enum HardKey
{
    BACK      (PreferenceKey.HARD_BACK      , R.string.hard_key_back      ),
    SEARCH    (PreferenceKey.HARD_SEARCH    , R.string.hard_key_search    ),
    VOLUME_UP (PreferenceKey.HARD_VOLUME_UP , R.string.hard_key_volume_up),
    VOLUME_DOWN(PreferenceKey.HARD_VOLUME_DOWN, R.string.hard_key_volume_down),
    DPAD_UP   (PreferenceKey.HARD_DPAD_UP   , R.string.hard_key_dpad_up   ),
    DPAD_DOWN (PreferenceKey.HARD_DPAD_DOWN , R.string.hard_key_dpad_down  ),
    DPAD_LEFT (PreferenceKey.HARD_DPAD_LEFT , R.string.hard_key_dpad_left  ),
    DPAD_RIGHT(PreferenceKey.HARD_DPAD_RIGHT, R.string.hard_key_dpad_right  );

    private HardKey(PreferenceKey preferencesKey, int textId)
    {
        this.preferencesKey = preferencesKey;
        this.textId         = textId;
    }

    /**
     * A new constant also needs a case in HardwareKey's switch; without one, its code stays 0.
     */
    private final PreferenceKey preferencesKey;
    private final int    textId;

    public PreferenceKey getPreferencesKey()
    {
        return preferencesKey;
    }

    public int getTextId()
    {
        return textId;
    }
}
