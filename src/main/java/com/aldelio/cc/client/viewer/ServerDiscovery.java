/*
 * Looks for a server on the local network by sending a multicast probe and turning the first JSON
 * datagram received into a ServerSetting. find runs that exchange on a new single-thread executor
 * and waits at most timeoutMillis for it. The socket's receive timeout uses the same value. A
 * timeout or any failure along the way gives null.
 */
package com.aldelio.cc.client.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aldelio.cc.client.model.ServerSetting;
import com.aldelio.cc.client.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ServerDiscovery {

  /**
   * Held weakly, so this object does not keep the context alive. The context is read only when the
   * receive runs.
   */
  private final WeakReference<Context> contextRef;

  /**
   * Bounds both the wait in findWithTimeout and, cast to int, the socket read timeout.
   */
  private final long timeoutMillis;

  public ServerDiscovery(Context context, long timeoutMillis) {
    this.contextRef = new WeakReference<Context>(context);
    this.timeoutMillis = timeoutMillis;
  }

  public ServerSetting find() {
    return this.findWithTimeout();
  }

  private ServerSetting findWithTimeout() {
    ServerSetting result = null;
    // A new executor is made for each call, so calls do not share a thread.
    ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    Future<ServerSetting> future = singleExecutor.submit(new MulticastReceiver());
    try {
      // On timeout only this wait gives up; the receive ends at its own timeout.
      result = future.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
    }
    catch (Exception e) {}
    // The executor's thread ends once the receive returns.
    singleExecutor.shutdown();
    return result;
  }
  
  /**
   * Runs on the executor thread and reads the outer contextRef and timeoutMillis.
   */
  private class MulticastReceiver implements Callable<ServerSetting> {
    @Override
    public ServerSetting call() {
      return this.receiveSettings();
    }
    
    public ServerSetting receiveSettings() {
      MulticastSocket socket = null;
      try {
        // The group and its port are settings, so that a run can look for a server on this machine.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
        InetAddress group = InetAddress.getByName(preferences.getString("discovery_address", "224.0.1.1"));
        // The socket is bound to port 55555, which is also the probe's source port, so a reply
        // sent back to the sender arrives on this socket.
        socket = new MulticastSocket(55555);
        byte[] probe = "ComicCafe".getBytes();
        // The probe is the fixed string's bytes in the default charset. The destination port comes
        // from preferences and defaults to 55555.
        socket.send(new DatagramPacket(probe, probe.length, group, preferences.getInt("discovery_port", 55555)));
        
        // A 16 KiB buffer; a longer datagram is cut to this size by receive.
        final byte buf[] = new byte[1024 * 16];
        DatagramPacket pack = new DatagramPacket(buf, buf.length);
        // Blocks until a datagram arrives or the timeout passes.
        socket.setSoTimeout((int) timeoutMillis);
        socket.receive(pack);
        String result = new String(pack.getData());
        JSONObject json = new JSONObject(result);
        // Each field is looked up by JSON key through JsonUtils.getValue. What comes back for a
        // missing key depends on that helper.
        ServerSetting serverSetting = new ServerSetting();
        serverSetting.setHostName(JsonUtils.getValue(json, "hostname", String.class));
        serverSetting.setPortNumber(JsonUtils.getValue(json, "port", String.class));
        serverSetting.setDescription(JsonUtils.getValue(json, "description", String.class));
        return serverSetting;
      }
      catch (Exception e) {
        // Any failure here returns null, which the caller treats the same as no server found: a
        // bad preference lookup or address, a send error, a receive timeout, or malformed JSON.
        return null;
      }
      finally {
        // Runs on every path. The socket stays null if the failure came before it was created.
        if (socket != null) {
          socket.close();
        }
      }
    }

  }
}
