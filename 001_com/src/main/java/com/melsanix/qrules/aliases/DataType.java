package com.melsanix.qrules.aliases;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The DataType represents the type definition of data in the Qrules Domain
 * Connectivity Model. <br>
 * The DataType contains a name and base type.
 * The DataType also contains a list of EnumeratedData items which defines the enumerated
 * data.<br>
 *
 */

public class DataType implements Serializable, Cloneable{

  private  String baseType;
  /**
   * Holds EnumeratedData items; clone and lookup cast every entry to that type.
   */
  List dataItems = new ArrayList();
  private  String name;


  public DataType() {
  }

    public void addData(EnumeratedData dataItem) {
        dataItems.add(dataItem);
    }

    public void clearData() {
        dataItems.clear();
    }

    /**
     * Deep copy of the data list: each item is cloned, so edits to the clone's items leave this
     * type's items untouched.
     */
    public Object clone() throws CloneNotSupportedException {
    DataType type = (DataType) super.clone();
    type.dataItems = new ArrayList(5);
    for (int i = 0; i < dataItems.size(); i++) {
        type.dataItems.add(((EnumeratedData) dataItems.get(i)).clone());
    }
    return type;
  }

    /**
     * Returns the live list, not a copy.
     */
    public List getAllData(){
       return dataItems;
   }

    public String getBaseType() {
        return baseType;
    }

    public String getDataTypeName() {
        return name;
    }

    /**
     * Matches on the item's short display string, either its value or its pair's short form; the
     * first match wins and null means none matched.
     */
    public EnumeratedData getEnumeratedData(String enumDataName) {
        for( int i = 0 ; i < this.dataItems.size(); i++)  {
            EnumeratedData ret = (EnumeratedData)dataItems.get(i);
            if ( ret.toShortString().equals(enumDataName))
                return ret;
        }
        return null;
    }

    public void removeData(EnumeratedData dataItem) {
        dataItems.remove(dataItem);
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public void setDataTypeName(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

}
