/*
 * Converts an ActionValue to and from an "av" element. The condition value ids it refers to are
 * joined with commas into the ce-id-refs attribute and split again on reading. The value's own id
 * goes in the id attribute, and its Expression is written and read through ParserUtil helpers.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ActionValue;
import com.melsanix.qrules.rom.Expression;

import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionValueConversionHandler extends AbstractConversionHandler {
        private static final String targetElementName = "av";
        private static final String targetClassName = "com.melsanix.qrules.rom.ActionValue";

        /* Constructors */
        public ActionValueConversionHandler() {
                super(targetElementName, targetClassName);
        }

        /* Object2ElementConversionHandler */
        public Element convertToElement(Object object, Object2ElementConversionContext context) {
                ActionValue aValue = (ActionValue)object;
                Element elem = context.createElement(targetElementName);

                /* create ce-id-refs="cv1,cv2" */
                StringBuffer refIds = new StringBuffer(150);
                List valueIds = aValue.getConditionValueIds();
                // Example: ids ["cv1", "cv2"] give "cv1,cv2"; an empty list still writes
                // ce-id-refs="" as the attribute value.
                for (int i = 0; i < valueIds.size(); i++) {
                        if (i != 0) { refIds.append(","); }
                        // append(Object) uses String.valueOf, so any list element type is written
                        // through its toString.
                        refIds.append(valueIds.get(i));
                }
                String refIdsValue = refIds.toString();
                elem.setAttribute("ce-id-refs", refIdsValue);

                /* set id */
                String id = aValue.getId();
                if (id == null) { id = ""; }
                elem.setAttribute("id", id);

                /* add Expression as a child element */
                Expression exp = aValue.getExpression();
                if (exp != null) {
                       // The helper is given elem itself rather than returning a child for this
                       // method to append.
                       ParserUtil.convertExpressionToElement(exp, context, elem);
                }

                return elem;
        }

        /* Element2ObjectConversionHandler */
        public Object convertToObject(Element elem, Element2ObjectConversionContext context) {
                ActionValue aValue = new ActionValue();

                /* get id */
                String id = elem.getAttribute("id");
                if (id == null) { id = ""; }
                aValue.setId(id);

                /* create the list of ConditionValue ids */
                String conditionRefs = elem.getAttribute("ce-id-refs");
                // Example: "cv1, cv2" yields "cv1" and "cv2" after trim; "cv1,,cv2" also yields
                // two ids, because StringTokenizer returns no empty token between adjacent
                // delimiters, and "" yields none.
                if (conditionRefs != null) {
                        StringTokenizer tokenizer = new StringTokenizer(conditionRefs, ",");
                        while (tokenizer.hasMoreTokens()) {
                                aValue.addConditionValueRefId(tokenizer.nextToken().trim());
                        }
                }

                /* convert the child Expression element to Expression object */
                Expression exp = ParserUtil.convertToExpression(elem, context);
                aValue.setExpression(exp);

                return aValue;
        }
}
