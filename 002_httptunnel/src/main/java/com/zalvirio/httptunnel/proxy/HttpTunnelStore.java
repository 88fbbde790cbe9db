package com.zalvirio.httptunnel.proxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.Timer;

/**
* HttpTunnelStore acts as a persistent data store for open sockets on web servers.
* In this case it's a simple Hashtable.
* It also provides housekeeping, simply working in a time loop and
* cleaning up open sockets that are more than 5.5 minutes idle.
* You can set the housekeeping cycle and the inactive timeout to other values than default.
*/

public class HttpTunnelStore
{
    private static int housekeepingCycle = 60;
    private static int inactiveTimeout   = 330;
    private static int ONE_SECOND = 1000;
    private static Hashtable hashTable = new Hashtable();
    private static Timer housekeepingTimer;
    private static Set destinations = new HashSet();

    /*
     * getter for hashtable
     */
    public static Object get( String key )
    {
        return hashTable.get( key );
    }

    /*
     * setter for hashtable
     */
    public static void put( String key, Object value )
    {
        hashTable.put( key, value );
    }

    /*
     * remover for table objects
     */
    public static Object remove( String key )
    {
        return hashTable.remove( key );
    }

    /*
     * returns an enumeration of the keys in the hashtable
     */
    public static Enumeration keys()
    {
        return hashTable.keys();
    }

    public static void setHousekeepingCycle( int sec )
    {
        housekeepingCycle = sec;
    }

    public static int getHousekeepingCycle()
    {
        return housekeepingCycle;
    }

    public static void setInactiveTimeout( int sec )
    {
        inactiveTimeout = sec;
    }

    public static int getInactiveTimeout()
    {
        return inactiveTimeout;
    }

    /*
     * the destinations ("host:port", separated by blanks) a tunnel may be opened to; none by default
     */
    public static void setDestinations( String hostPorts )
    {
        destinations = new HashSet( Arrays.asList( hostPorts.trim().split( "\\s+" ) ) );
    }

    public static boolean isDestination( String host, int port )
    {
        return destinations.contains( host + ":" + port );
    }

    public static HttpTunnelSocketHandler getHandler( String key )
    {
        HttpTunnelHandle h = ( HttpTunnelHandle ) hashTable.get( key );
        if ( h != null )
        {
            return h.getHandler();
        }
        return null;
    }

    public static void setHandler( String key, HttpTunnelSocketHandler handler )
    {
        HttpTunnelHandle h = new HttpTunnelHandle( handler );
        hashTable.put( key, h );
    }

    public static Timestamp getLastUsed( String key )
    {
        HttpTunnelHandle h = ( HttpTunnelHandle ) hashTable.get( key );
        if ( h != null )
        {
            return h.getLastUsed();
        }
        return null;
    }

    public static void setLastUsed( String key, Timestamp lastUsed )
    {
        HttpTunnelHandle h = ( HttpTunnelHandle ) hashTable.get( key );
        if ( h != null )
        {
            h.setLastUsed( lastUsed );
        }
    }

    public static void startHousekeeping()
    {
        if ( housekeepingCycle > 0 )
        {
            housekeepingTimer = new Timer( housekeepingCycle * ONE_SECOND, new ActionListener()
            {
                public void actionPerformed( ActionEvent evt )
                {
                    cleanUp();
                }
            } );
        }

        if ( housekeepingTimer != null )
        {
            housekeepingTimer.start();
        }
    }

    public static void stopHousekeeping()
    {
        if ( housekeepingTimer != null )
        {
            housekeepingTimer.stop();
        }
    }

    private static void cleanUp()
    {
        System.out.println( "HttpTunnelStore: cleanup cycle" );
        HttpTunnelSocketHandler handler;

        for ( Enumeration e = keys(); e.hasMoreElements(); )
        {
            String key        = ( String ) e.nextElement();
            boolean timeToday = ( new Date().getTime() > getLastUsed( key ).getTime() + inactiveTimeout * ONE_SECOND );
            if ( timeToday )
            {
                System.out.println( "HttpTunnelStore: This key and its handler should be removed" + key );

                if (( handler = getHandler( key )) != null )
                {
                    handler.shutdown();
                    handler = null;
                }
                remove( key );
            }
        }
    }
}
