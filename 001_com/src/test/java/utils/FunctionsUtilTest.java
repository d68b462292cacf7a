/*
 * roundUp is expected to give the ceiling: 2.4 and 3.0 give 3, and -2.5 gives -2.
 */
package utils;

import junit.framework.TestCase;

public class FunctionsUtilTest extends TestCase {

    public void testRoundUpGivesTheNextWholeNumberNotBelow() {
        assertEquals(3, FunctionsUtil.roundUp(2.4));
        assertEquals(3, FunctionsUtil.roundUp(3.0));
        assertEquals(-2, FunctionsUtil.roundUp(-2.5));
    }
}
