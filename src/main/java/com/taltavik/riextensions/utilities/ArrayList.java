/*
 * Wraps a java.util.Vector and passes each call straight to it, so elements keep insertion order,
 * indexes start at zero, and the Vector's synchronized methods guard every operation.
 */
package com.taltavik.riextensions.utilities;

import java.util.Vector;

public class ArrayList   
{

    private Vector vector;
    
    public ArrayList()
    {
        vector = new Vector();
    }
    public ArrayList(int l)
    {
        vector = new Vector(l);
    }

    public void addElement(Object obj)
    {
        vector.addElement(obj);
    }
    
    public Object elementAt(int index)
    {
        return vector.elementAt(index);
    }
    
    /**
     * Takes the index first and the object second, which is the reverse of Vector.setElementAt.
     * The index must already exist, or the Vector throws.
     */
    public void setElementAt(int indx, Object obj)
    {
        vector.setElementAt(obj, indx);
    }
    
    public void removeElement(Object obj)
    {
        vector.removeElement(obj);
    }
    
    public void removeElementAt(int index)
    {
        vector.removeElementAt(index);
    }
    
    public void removeAllElements()
    {
        vector.removeAllElements();
    }
    public int size()
    {
        return vector.size();
    }
    
    public boolean contains(Object obj)
    {
        return vector.contains(obj);
    }
}
