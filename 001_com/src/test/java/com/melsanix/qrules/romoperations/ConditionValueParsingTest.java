/*
 * Checks how DecisionTableOperationsHelper.createConditionValue reads the text of a decision table
 * cell, for a given type, into a comparator and one or more values. Each parsed value is then put
 * in a ConditionStub, which must find it again from the short form its toString() writes. Text
 * that is malformed or does not fit the type must throw ParseException.
 */
package com.melsanix.qrules.romoperations;

import junit.framework.TestCase;

import com.melsanix.qrules.rom.ConditionStub;
import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.util.ParseException;

public class ConditionValueParsingTest extends TestCase {

    /** value text, type, comparator the text stands for, values in it */
    private static final String[][] CELLS = {
        {"5555", "int", "Equals", "1"},
        {">1000", "int", "Greater Than", "1"},
        {"<= 25000", "java.lang.Long", "Less Than Equals", "1"},
        {"!= true", "boolean", "Not Equals", "1"},
        {"BETWEEN 1 AND 5", "double", "Between", "2"},
        {"not in 1,2,3", "int", "Not In", "3"},
        {"*", "int", "Equals", "1"},
        {"Before May 31,2003 8:15:12 AM", "java.util.Date", "Less Than", "1"},
        {"In Apr 9,2003 3:21:30 PM, Jun 12,2003", "java.util.Date", "In", "2"},
        {"Between Mar 12,2003 5:20:00 PM And Jul 4,2003 1:30:00 AM", "java.util.Date", "Between", "2"},
        {"Like *ab*c*", "java.lang.String", "Like", "1"},
        {"One Of dtoh, xyz", "java.lang.String", "Belongs To", "2"},
        {"Indigo", "java.lang.String", "Equals", "1"},
    };

    /**
     * Keywords are read without regard to case: "BETWEEN", "Between" and "not in" all parse, and
     * "*" gives Equals with one value.
     */
    public void testCellTextIsReadAndFoundAgainByItsShortForm() throws Exception {
        for (int i = 0; i < CELLS.length; i++) {
            String text = CELLS[i][0];
            String type = CELLS[i][1];
            ConditionValue cv = DecisionTableOperationsHelper.createConditionValue(text, type);
            // Every created value gets an id that begins with "CV".
            assertTrue(cv.getId(), cv.getId().startsWith("CV"));
            assertEquals(text, CELLS[i][2], cv.getComparator());
            // A list comes back as a SimpleExpList; any other expression counts as one value, so
            // "BETWEEN 1 AND 5" gives 2 and "not in 1,2,3" gives 3.
            int count = (cv.getExpression() instanceof SimpleExpList)
                    ? ((SimpleExpList) cv.getExpression()).getList().size() : 1;
            assertEquals(text, Integer.parseInt(CELLS[i][3]), count);

            // The stub matches a cell by parsing the short form that toString() writes.
            ConditionStub stub = new ConditionStub();
            stub.setType(type);
            // A "0" value goes in first so the stub holds two values and the lookup has to match
            // cv rather than just the first.
            stub.addConditionValue(DecisionTableOperationsHelper.createConditionValue("0", "int"));
            stub.addConditionValue(cv);
            assertEquals(text + " -> " + cv, cv.getId(), stub.getConditionValueIdFor(cv.toString()));
        }
    }

    public void testMalformedOrMistypedTextIsRefused() {
        // Refused: empty text, a comparator with no value, Between with a missing bound, an empty
        // list item, a word or a fraction for int, a non-boolean word, a day April lacks, and a
        // list whose second date is incomplete.
        String[][] bad = {
            {"", "int"}, {">", "int"}, {"Between 1", "int"}, {"Between 1 and", "int"},
            {"In 1,,2", "int"}, {"abc", "int"}, {"1.5", "int"}, {"maybe", "boolean"},
            {"Apr 31,2003", "java.util.Date"}, {"In Apr 9,2003, Jun", "java.util.Date"},
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                DecisionTableOperationsHelper.createConditionValue(bad[i][0], bad[i][1]);
                fail("accepted " + bad[i][0] + " as " + bad[i][1]);
            } catch (ParseException expected) {
            }
        }
    }
}
