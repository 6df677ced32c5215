/*
 * Maps Android key codes to Functions. Entries come from a JSON array parsed with Gson, from
 * addHardKey, or from HardwareKey objects built from a HardKey; each code holds at most one entry,
 * and a later one replaces an earlier one. toJsonString writes the list back out in the format the
 * string constructor reads, and getFunction falls back to NONE, so lookups never return null.
 * HardwareKey can also be written to and read from a Parcel.
 */
package com.aldelio.cc.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.aldelio.cc.client.ComicCafeApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HardwareKeyMap
{
    /**
     * SparseArray keeps its keys sorted, so iteration and the JSON list come out in ascending
     * key-code order.
     */
    private final SparseArray<HardwareKey> mapping = new SparseArray<HardwareKey>();

    public HardwareKeyMap()
    {

    }

    /**
     * Null or empty input gives an empty map. Otherwise the text must be a JSON array of key
     * objects, or Gson throws; if two keys share a code, the later one wins.
     */
    public HardwareKeyMap(String jsonString)
    {
        if (jsonString == null || TextUtils.isEmpty(jsonString))
        {
            return;
        }

        for (HardwareKey hardKey : (List<HardwareKey>) new Gson().fromJson(
                jsonString, new TypeToken<List<HardwareKey>>(){}.getType()))
        {
            mapping.put(hardKey.getCode(), hardKey);
        }
    }

    /**
     * Builds a new list on each call, so changes to the list do not alter the map.
     */
    public List<HardwareKey> getMappingAsList()
    {
        List<HardwareKey> ret = new ArrayList<HardwareKey>();

        for (int i = 0; i < mapping.size(); i++)
        {
            ret.add(mapping.valueAt(i));
        }

        return ret;
    }

    /**
     * Writes a JSON array that the string constructor parses back into the same mapping.
     */
    public String toJsonString()
    {
        return new Gson().toJson(getMappingAsList());
    }

    public HardwareKey getByCode(int hardKeyCode)
    {
        return mapping.get(hardKeyCode);
    }

    /**
     * Unmapped codes, and mapped keys with no function, give NONE.
     */
    public Function getFunction(int hardKeyCode)
    {
        HardwareKey key = getByCode(hardKeyCode);
        return (key == null) ? Function.NONE : key.getFunction();
    }

    /**
     * Replaces any existing entry with the same code.
     */
    public void addHardKey(HardwareKey hardKey)
    {
        mapping.put(hardKey.getCode(), hardKey);
    }

    /**
     * A code with no entry is ignored.
     */
    public void removeByCode(int code)
    {
        mapping.remove(code);
    }

    /**
     * One key binding: an Android key code, the Function it triggers and a display description.
     */
    public static class HardwareKey implements Parcelable
    {
        private int code = 0;
        private Function function;
        private String description;

        /**
         * Leaves code at 0 and function null, which getFunction reports as NONE.
         */
        public HardwareKey()
        {

        }

        public HardwareKey(int code)
        {
            this.code = code;
        }

        /**
         * Translates the HardKey into its KeyEvent code and takes the description from the key's
         * label resource. A null function is kept and later read as NONE.
         */
        public HardwareKey(HardKey hardKey, Function function)
        {
            switch (hardKey)
            {
                case BACK:
                    code = KeyEvent.KEYCODE_BACK;
                    break;

                case SEARCH:
                    code = KeyEvent.KEYCODE_SEARCH;
                    break;

                case VOLUME_UP:
                    code = KeyEvent.KEYCODE_VOLUME_UP;
                    break;

                case VOLUME_DOWN:
                    code = KeyEvent.KEYCODE_VOLUME_DOWN;
                    break;

                case DPAD_UP:
                    code = KeyEvent.KEYCODE_DPAD_UP;
                    break;

                case DPAD_DOWN:
                    code = KeyEvent.KEYCODE_DPAD_DOWN;
                    break;

                case DPAD_LEFT:
                    code = KeyEvent.KEYCODE_DPAD_LEFT;
                    break;

                case DPAD_RIGHT:
                    code = KeyEvent.KEYCODE_DPAD_RIGHT;
                    break;
            }

            this.function    = function;
            this.description = ComicCafeApplication.getResourceString(hardKey.getTextId());
        }

        public int getCode()
        {
            return code;
        }

        public void setCode(int code)
        {
            this.code = code;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public Function getFunction()
        {
            return (function == null) ? Function.NONE : function;
        }

        public void setFunction(Function function)
        {
            this.function = function;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Writes the code, the description and the function name in that order, replacing a null
         * description with an empty string; CREATOR must read them back in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(getCode());
            if (getDescription() != null)
            {
                dest.writeString(getDescription());
            }
            else
            {
                dest.writeString("");
            }
            if (getFunction() != null)
            {
                dest.writeString(getFunction().name());
            }
            else
            {
                dest.writeString("");
            }
        }

        public static final Parcelable.Creator<HardwareKey> CREATOR = new Parcelable.Creator<HardwareKey>()
        {
            @Override
            public HardwareKey createFromParcel(Parcel source)
            {
                // Reads fields in the order writeToParcel wrote them: code, description, function
                // name.
                final int code = source.readInt();
                final String description = source.readString();
                final String functionName = source.readString();

                final HardwareKey key = new HardwareKey(code);
                // An empty description is left null, so a null that was written as "" comes back
                // as null.
                if (!TextUtils.isEmpty(description))
                {
                    key.setDescription(description);
                }

                if (!TextUtils.isEmpty(functionName))
                {
                    // Function.valueOf throws IllegalArgumentException if the name matches no
                    // constant.
                    key.setFunction(Function.valueOf(functionName));
                }
                return key;
            }

            @Override
            public HardwareKey[] newArray(int size)
            {
                return new HardwareKey[size];
            }

        };
    }
}
