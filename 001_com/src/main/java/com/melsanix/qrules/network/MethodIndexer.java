/*
 * Walks the network and gives each unnumbered node the next sequential index. For alpha nodes it
 * also runs ReferenceIndexer over every reference in the pattern's fact. Class names, and method
 * names without arguments, get ids in the order they are first seen, and each such reference is
 * stamped with its method id. The maps persist across visits until reset.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.AbstractRecursiveOperation;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.RecursiveOperation;
import com.melsanix.qrules.rom.Reference;

import java.util.HashMap;
import java.util.Map;

public class MethodIndexer extends NodeVisitor {
    public RecursiveOperation getOperation() {
        return referenceIndexer;
    }
    
    public void visit(ReteNode node) {
        // Nodes already numbered keep their index, and reset does not rewind nextNodeId.
        if (node.getIndex() == -1) node.setIndex(nextNodeId++);
        
        RetePattern o = null;
        if (node instanceof AlphaNode) o = ((AlphaNode)node).getPattern();
        if (o == null) return;
        
        Fact fact = o.getFact();
        
        if (fact == null) return;
        fact.doRecursive(referenceIndexer);
    }
    
    // class name -> class index
    private Map classIds = new HashMap<>(51);
    // class name -> (method name -> method index)
    private Map methodIds = new HashMap<>(51);
    
    private ReferenceIndexer referenceIndexer = new ReferenceIndexer();
    private int nextNodeId = 0;
    
    class ReferenceIndexer extends AbstractRecursiveOperation {    
        /**
         * Ids are the map size at insertion. For example, references A.x, B.y, A.x, A.z give
         * classes A=0 and B=1, methods x=0 and z=1 in A, and y=0 in B.
         */
        public void operateOnReference(Reference ref) {
            String className = ref.getClassName();
            String methodName = ref.getMethodName();
            
            Map methodIdMap = null;
            if (classIds.get(className) == null) {
                classIds.put(className, new Integer(classIds.size()));
                methodIdMap = new HashMap<>(21);
                methodIds.put(className, methodIdMap);
            }
            else methodIdMap = (Map) methodIds.get(className);
            
            // The class is registered even for a reference with arguments or no method name, but
            // such a reference gets no method index.
            if (ref.hasArguments()) return;
            
            if (methodName == null) return;
            
            Integer intObj = (Integer) methodIdMap.get(methodName);
            if (intObj == null) {
                intObj = new Integer(methodIdMap.size());
                methodIdMap.put(methodName, intObj);
            }
            
            ref.setMethodIndex(intObj);
        }
    }
    
    /**
     * Clears the class and method indexes, so that
     * a new set of indexes can be created.  
     */
    public void reset() {
        classIds.clear();
        methodIds.clear();
    }
}
