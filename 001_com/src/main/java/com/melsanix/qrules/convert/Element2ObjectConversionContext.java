package com.melsanix.qrules.convert;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>Element2ObjectConversionContext</code> contains method in addition
 * to <code>ConversionContext</code> for performing schema specific conversion
 * of document elements to object.
 * 
 */
public class Element2ObjectConversionContext extends ConversionContext {


    /**
     * This is set only for the duration of a top-level conversion and cleared by endConversion.
     */
    protected ObjectCreator creator;
    
  

    /**
     * Iterate over all children of the parent element, and convert them into
     * objects in correct sequence.
     * Identify DOM children in the parent, get appropriate {@link com.melsanix.qrules.convert.ConversionHandler}s using the
     * tag names and get objects making them available in the returned object.
     * @param parent
     * @return the iterator
     */
    public ChildObjectsIterator convertChildren(Element parent) {
        
        ChildObjectsIterator iterator = new ChildObjectsIterator();

        if (parent.hasChildNodes()) {
            
            NodeList list = parent.getChildNodes();
            
            // Only Element children are converted; text, comment and other nodes are skipped.
            // Document order is preserved.
            for (int i = 0; i < list.getLength(); i++) {
                
                Node node = list.item(i);
                if (node instanceof Element) {
                    
                    // This recurses through the converter; because the context is already in
                    // progress, it is not prepared again and the store persists.
                    Object obj = converter.convertElement((Element) node);
                    // A child with no handler is still added, with a null object.
                    iterator.add(((Element) node).getTagName(), obj);
                }
            }
            
            return iterator;
        }

        return iterator;
    }
    
    /**
     * Convenience method to convert an Element to Object.
     * Requires that the appropriate handler is registered with the {@link Converter}.
     * @param element
     * @return the object
     */
    public Object convertElement(Element element) {
      return converter.convertElement(element);
    }

    /**
     *  Create an instance of the Class denoted by the parameter string. 
     *  If this Element2ObjectConversionContext was prepared using a creator
     *  then it uses that instead.
     *  
     * 
     * @param  classType the string with the Class type to be created.
     * @return the object created
     * @throws InstantiationException
     * @see ObjectCreator
     */
    public Object createNewInstance(String classType) throws InstantiationException {
        // The creator is present only between prepare and end of a top-level conversion; otherwise
        // reflection is used.
        if(creator != null) {
            return creator.createNewInstance(classType);
        }
        try {
            return Class.forName(classType).newInstance();
        } catch (Exception ex) {
           // As in DefaultObjectCreator, only the message of the cause is kept.
           throw new InstantiationException(ex.getMessage());
        }
        
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.convert.ConversionContext#endConversion()
     */
    protected void endConversion() {
        super.endConversion();
        creator = null;
    }
    
    /* (non-Javadoc)
     * @see com.melsanix.qrules.convert.ConversionContext#prepareForConversion(com.melsanix.qrules.convert.Converter)
     */
    protected void prepareForConversion(Converter converter, ObjectCreator creator) {
        super.prepareForConversion(converter);
        this.creator = creator;
        
    }
}
