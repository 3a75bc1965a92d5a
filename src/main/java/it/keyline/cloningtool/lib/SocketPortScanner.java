/*
 * Probes a fixed set of TCP ports on one host and classifies them, so a caller can fail early when
 * the server or its ports cannot be reached. check runs checkPorts, which tries ports 46329, 80,
 * 443 and 10001 with a 2000 ms connect timeout and one retry. It sorts timed-out ports into two
 * blocked lists, and reachable ports 80 and 46329 into an open list. The blocked predicates and
 * the getters then read those lists; the getters run the scan first if none has completed.
 */
package it.keyline.cloningtool.lib;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import it.keyline.cloningtool.lib.Exceptions.PortScanPortsBlockedException;
import it.keyline.cloningtool.lib.Exceptions.PortScanServerDownException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A service to check server status.
 */
public final class SocketPortScanner {
    private static final String TAG = "SocketPortScanner";

    private ArrayList<Integer> m_list;
    private ArrayList<Integer> m_list_websocket_blocked;
    private ArrayList<Integer> m_list_pt_server_blocked;
    private ArrayList<Integer> list_pt_server_open;
    private final String m_host;
    private boolean m_ports_checked;
    private InetAddress m_host_inet_address;

    /**
     * Resolves the host at construction, so an unknown name fails here with UnknownHostException
     * rather than during the scan.
     */
    SocketPortScanner(String host) throws UnknownHostException {
        m_host = host;
        m_host_inet_address = InetAddress.getByName(host);
        Log.v(TAG, "Portscan on: " + m_host_inet_address + " with timout: " + 2000);
    }

    /**
     * Rebuilds all lists on each call. A timed-out port is retried once after 1 s, so the worst
     * case is 2000 + 1000 + 2000 = 5 s per port and about 20 s for all four.
     */
    private void checkPorts(Context context) throws PortScanServerDownException {

        m_list = new ArrayList<Integer>();
        m_list_websocket_blocked = new ArrayList<Integer>();
        m_list_pt_server_blocked = new ArrayList<Integer>();
        list_pt_server_open = new ArrayList<Integer>();
        //add targeted ports
        m_list.add(46329);
        m_list.add(80);
        m_list.add(443);
        m_list.add(10001);
        int port = 0;
        Log.v(TAG, "The m_list contains the following elements: " + m_list);
        Iterator<Integer> iterator = m_list.iterator();
        while(iterator.hasNext()) {
            port = iterator.next();
            try {
                try {
                    connect(m_host, port, 2000);
                } catch (SocketTimeoutException e) {
                    try {
                        Thread.sleep(1000);
                        Log.v(TAG, "Connect to [" + m_host + "] [" + port + "] .... second time");
                        connect(m_host, port, 2000);
                    } catch (SocketTimeoutException ex) {
                        Log.v(TAG, "SocketTimeoutException: " + ex.getMessage());
                        // A second timeout marks 443 or 10001 as websocket-blocked, and 80 or
                        // 46329 as server-blocked.
                        if(port == 443 || port == 10001){
                            m_list_websocket_blocked.add(port);
                        }else{
                            if(port == 80 || port == 46329) {
                                m_list_pt_server_blocked.add(port);
                            }
                        }

                        ex.printStackTrace();
                        continue;
                    }
                }
                // the port is open
                if(port == 80 || port == 46329) {
                    list_pt_server_open.add(port);
                }
                // Reachable ports leave m_list, so after the loop it keeps only ports that timed
                // out, were refused or failed otherwise.
                iterator.remove();
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
                iterator.remove();
            } catch (ConnectException ex) {
                ex.printStackTrace();
                // A refused connection on 80 or 46329 aborts the whole scan as server down; a
                // refusal on 443 or 10001 is only logged and counts in no list.
                if(port == 80 || port == 46329) {
                    throw new PortScanServerDownException("Server unreachable\n Please contact network Administrator " + context.getString(R.string.app_name));
                }
            } catch (Exception ex) {
                Log.v(TAG, "Exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        Log.v(TAG, "after checkPorts The m_list contains the following elements: " + m_list);
        m_ports_checked = true;
    }

    private void connect(String hostname, int port, int timeout) throws IOException {
        final Socket socket = new Socket();
        socket.connect(new InetSocketAddress(hostname, port), timeout);
        Log.v(TAG, "Server [" + m_host + "] port [" + port + "] is open");
        socket.close();
    }

    /**
     * A single blocked port out of 443 and 10001 is enough to return true.
     */
    protected boolean areWebsocketPortsBlocked() {
        if(m_list_websocket_blocked.size() > 0){
            Log.v(TAG, "list_websocket ports are blocked: " + m_list_websocket_blocked);
            return true;
        }else {
            return false;
        }
    }

    protected boolean arePtServerPortsBlocked() {
        // True only when both 80 and 46329 timed out; if either was reachable, this returns false.
        if(m_list_pt_server_blocked.size() ==2){
            Log.v(TAG, "m_list_pt_server_blocked ports are blocked: " + m_list_pt_server_blocked);
            return true;
        }
        else {
            return false;
        }
    }

    private ArrayList getWebsocketPortsBlocked(Context context) throws PortScanServerDownException {
        if(!m_ports_checked) {
            checkPorts(context);
        }
        return m_list_websocket_blocked;
    }

    private ArrayList getPtServerPortsBlocked(Context context) throws PortScanServerDownException {
        if(!m_ports_checked) {
            checkPorts(context);
        }
        return m_list_pt_server_blocked;
    }

    /**
     * Returns those of ports 80 and 46329 that accepted a connection.
     */
    protected ArrayList getPtServerPortsOpen(@NonNull Context context) throws PortScanServerDownException {
        if(!m_ports_checked) {
            checkPorts(context);
        }
        return list_pt_server_open;
    }

    /**
     * Always rescans, after which the getters reuse the result. The websocket test runs first. For
     * example, if 80 and 443 open while 46329 and 10001 time out twice, websocket-blocked is
     * [10001] and the method throws; server-blocked [46329] alone would not have thrown.
     */
    public void check(@NonNull Context context) throws PortScanPortsBlockedException, PortScanServerDownException {
        checkPorts(context);
        Log.v(TAG, "checking ports....");
        if (areWebsocketPortsBlocked()) {
            throw new PortScanPortsBlockedException("Ports are blocked\n " + getWebsocketPortsBlocked(context) + "\n\n" + "Please contact network Administrator " + context.getString(R.string.app_name));
        }

        if (arePtServerPortsBlocked()) {
            throw new PortScanPortsBlockedException("Ports are blocked\n " + getPtServerPortsBlocked(context) + "\n\n" + "Please contact network Administrator " + context.getString(R.string.app_name));
        }

    }

}
