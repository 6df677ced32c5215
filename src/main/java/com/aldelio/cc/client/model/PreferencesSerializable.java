/*
 * Round-trip contract: serialize writes a string, and deserialize returns an instance read from
 * such a string.
 */
package com.aldelio.cc.client.model;

public interface PreferencesSerializable
{
    String serialize();

    PreferencesSerializable deserialize(String jstr);
}
