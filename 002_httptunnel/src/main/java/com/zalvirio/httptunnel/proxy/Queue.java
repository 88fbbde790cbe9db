package com.zalvirio.httptunnel.proxy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Simple collection which holds a queue of objects. Objects are pulled of this
 * queue.
 * 
 */
public class Queue {
    /**
     * Construct a new queue.
     */
    public Queue() {
        queue = new Vector<Object>(10);
    }

    /**
     * Does the queue contain any objects.
     * 
     * @return True if the queue is empty; false if it isn't.
     */
    public boolean isEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    /**
     * Add a new object to the end of the queue.
     * 
     * @param object
     *            Object to be added to the end of the queue.
     */
    public void addObject(Object object) {
        synchronized (queue) {
            // add data to end of vector
            queue.addElement(object);
            queue.notify();
        }
    }

    /**
     * Get the data from the start of the queue that was first put on the queue.
     * Returns the object if any are in the queue; blocks if the queue is empty
     * until something has been added.
     * 
     * @return First object in the queue.
     */
    public Object getObject() {
        Object bbuf = null;

        while (bbuf == null) {
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    // get data from top of vector / queue
                    bbuf = queue.firstElement();
                    queue.removeElement(bbuf);
                }

                if (bbuf == null) {
                    // no data in queue / buffer - so wait for data
                    try {
                        queue.wait();
                    } catch (InterruptedException ex) {
                        System.out.println("Queue: InterruptedException in wait on Queue" + ex.toString());
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            }
        }
        return bbuf;
    }

    /**
     * returns a string which is the toString of all the objects in the queue
     * but does not remove them from the queue.
     *
     * @return The contents of all the objects in the queue.
     */
    @Override
    public String toString() {
        String s = "";
        synchronized (queue) {
            for (Enumeration<?> e = queue.elements(); e.hasMoreElements(); ) {
                s = s + e.nextElement().toString();
            }
        }
        return s;
    }

    /**
     * Get the contents of the queue as a string terminating the JabberString correctly.
     *
     * @return Contents of the queue as a string terminating the JabberString correctly.
     */
    public String toJabberString() {
        String s = toString();

        // if there is stuff in the queue then append the stream end tag
        if (!s.equals("")) {
            s = s + ENDSTREAM;
        }
        return s;
    }

    private final static String ENDSTREAM = "</stream:stream>";
    private Vector<Object> queue;
}
