/*
 * Scrambles strings by a fixed character permutation chosen only by the string's length. It also
 * packs string arrays into one scrambled string that decodeArray unpacks. permutationFor builds
 * and caches one Permutation per length, and permute and unpermute are exact inverses because the
 * constructor fills every slot with a distinct source index. main is an interactive console loop
 * for trying both forms.
 */
package com.melsanix.qrules.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Scrambler {
    
    // per-digit weights used by digitCost() to spread the permutation positions
    private static int[] digitWidths = { 4, 3, 3, 5, 4, 4, 3, 5, 5, 4 };
    private static HashMap cache = new HashMap(20);
    private static BufferedReader stdin = null;
    
    /**
     * The same length always gives the same reordering, since the permutation depends on nothing
     * else.
     */
    public static String scramble(String s) {
        return (permutationFor(s.length())).permute(s);
    }
    
    /** 
     * Scramble an array of Strings into a single string.
     * The original array will be reconstructed by decodeArray.
     * The string returned will be visually obscured.
     * @param sarr the String array to be encoded
     * @return a string containing the encoded String array 
     */
    public static String scrambleArray(String[] sarr) {
        // Each count and length takes two digits, so the array length and every element length
        // must stay below 100 for decodeArray to read them back. For example, {"ab", "c"} becomes
        // 0202ab01c, nine characters, which are then permuted.
        StringBuffer sb = new StringBuffer(64);
        // store the length of the array, then the length and value of each element.
        sb.append(twoDigits(sarr.length));
        for (int i = 0; i<sarr.length; i++) {
            sb.append(twoDigits(sarr[i].length())).append(sarr[i]);
        }        
        
        return (permutationFor(sb.length())).permute(sb.toString());        
    }
    
    public static String unscramble(String s) {
        return (permutationFor(s.length())).unpermute(s);
    }
    
    /**
     * Decode an array of strings created with scrambleArray()
     * @param codeds an encoded String array created with scrambleArray()
     * @return the String array encoded into codeds before
     */
    public static String[] decodeArray(String codeds) {
        // For 0202ab01c the count is 2. The first length, 02, is read at position 2 and ab is
        // taken from 4 to 6. Position then moves past those 2 characters to 6, where length 01 is
        // read and c is taken from 8.
        String s = (permutationFor(codeds.length())).unpermute(codeds);
        int arrlength = readLength(s, 0);
        String[] sarr = new String[arrlength];
        int position = 2;
        int slen = 0;
        for (int i = 0; i<arrlength; i++) {
            position += slen;
            slen = readLength(s, position);
            position += 2;
            sarr[i] = s.substring(position, position+slen);
        }
        return sarr;
    }
    
    private static int readLength(String s, int offset) {
        return Integer.parseInt(s.substring(offset, offset+2));
    }
    
    /**
     * Pads single-digit values with a leading zero, while values of 100 or more give three digits.
     */
    private static String twoDigits(int i) {
        String s = String.valueOf(i);
        if (i < 10) s = (new StringBuffer("0")).append(s).toString();        
        return s;
    }
    
    private static Permutation permutationFor(int length) {
        // permutations are cached per length so they can be reused without recreation.
        Permutation arr = (Permutation) cache.get(new Integer(length));
        if (arr == null) {
            arr = new Permutation(length);
            cache.put(new Integer(length), arr);
        }
        return arr;
    }
    
    /**
     * Sums the weights of the decimal digits of ii, lowest digit first, so 12 costs digitWidths[2]
     * plus digitWidths[1]. The do-while makes 0 cost digitWidths[0].
     */
    private static int digitCost(int ii) {
        int len = 0;
        int numb = ii;
        int remainder = 0;
        do {
            remainder = (numb % 10);
            numb = numb / 10;
            len += digitWidths[remainder];
        } while (numb > 0);
        return len;
    }
    
    /**
     * slots[i] is the index of the character that permute puts at position i. The constructor
     * places the values 0 to size-1 in turn, each into a free slot found by skipping ahead from
     * the cursor, so every slot ends up holding a distinct value.
     */
    private static class Permutation {
        private int cursor = 0;
        private int[] slots;
        private int size = 0;
        
        public Permutation(int size) {
            this.size = size;
            slots = new int[size];
            // mark every slot as free
            for (int i = 0; i<size; i++) slots[i] = -1;
            // place all but the last value
            for (int i = 0; i<(size-1); i++) place(i);
            cursor = 0;
            // the last value is placed searching again from the start
            place((size-1));
        }
        
        /**
         * Moves the cursor to the first free slot at or after it, wrapping to the start. If no
         * slot is free, the cursor stays where the search began.
         */
        private void advance() {
            if (cursor >= slots.length) cursor = 0;
            for (int i = cursor; i<slots.length; i++) {
                if (slots[i] < 0) {
                    cursor = i;
                    return;        
                }                
            }
            if (cursor > 0) {
                for (int i = 0; i<cursor; i++) {
                    if (slots[i] < 0) {
                        cursor = i;            
                        return;
                    }                
                }
            }
        }
        
        /**
         * Lands on the times-th free slot counting from the cursor: each of the first times-1
         * steps finds a free slot and steps past it, and a final advance settles on the next one.
         * Nothing is filled meanwhile, so a wrap can count the same free slot again.
         */
        private void advanceBy(int times) {
            while (times-- > 1) {
                advance();
                cursor++;
            }
            advance();
        }
        
        private void place(int value) {
            // Skips digitCost(value)+1 free slots, so each value's position depends on its digits
            // and on which slots are already taken.
            advanceBy(digitCost(value) + 1);
            slots[cursor] = value;
        }
        
        private String unpermute(String s) {
            // A string of another length is returned unchanged; permutationFor always supplies a
            // matching length.
            if (s == null || s.length() != size) return s;
            
            char decodedChars[] = new char[s.length()];
            for (int i = 0; i<decodedChars.length; i++) {
                // Inverts permute by sending the character at position i back to its source index
                // slots[i].
                decodedChars[slots[i]] = s.charAt(i);
            }
            return String.copyValueOf(decodedChars);
        }
        
        private String permute(String s) {
            if (s == null || s.length() != size) return s;
            
            char encodedChars[] = new char[s.length()];
            for (int i = 0; i<encodedChars.length; i++) {
                encodedChars[i] = s.charAt(slots[i]);
            }
            return String.copyValueOf(encodedChars);
        }
        
        int[] getSlots() {
            return slots;
        }
    }
    
    /**
     * Skips blank lines by recursing. Any exception, including the one from trimming the null line
     * returned at end of input, is printed and null is returned.
     */
    private static String readNonEmptyLine() {
        try {
            String s = stdin.readLine();
            s = s.trim();
            if (s.equals("")) return readNonEmptyLine();
            return s;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Loops without end. A line starting with A: is split on whitespace, scrambled as an array and
     * decoded again; a line starting with U: decodes an array code; anything else is scrambled and
     * unscrambled as a single string.
     */
    public static void main(String args[]) throws Exception {
        stdin = new BufferedReader(new InputStreamReader(System.in));
        boolean boo = true;
        
        while(boo) {
            System.err.println("Enter the String u want ");
            String url = readNonEmptyLine();
            if (url.startsWith("A:")) { 
                url = url.substring(2);
                StringTokenizer tok = new StringTokenizer(url);
                String arr[] = new String[tok.countTokens()];
                for(int count=0 ; tok.hasMoreTokens() ; count++) {
                    arr[count] = tok.nextToken();
                }
                String code = scrambleArray(arr);
                System.err.println((new StringBuffer("Scrambled  :")).append(code).append("EE").toString());                
                String decode[] = decodeArray(code);
                System.err.println("Unscrambled Array:");
                printArray(decode);
            }
            else if (url.startsWith("U:")) { 
                url = url.substring(2).trim();
                String decode[] = decodeArray(url);
                System.err.println("Unscrambled Array:");
                printArray(decode);
            }
            else {
                String code = scramble(url);
                System.err.println((new StringBuffer("Scrambled  :")).append(code).append("+EE").toString());                
                String decode = unscramble(code);
                System.err.println((new StringBuffer("Unscrambled:")).append(decode).append("+EE").toString());
            }
        }//End of while
    }
    
    /**
     * Prints the values with two digits each and starts a new output line once the buffer passes
     * 60 characters.
     */
    private static void printIntArray(int arr[]) {
        if (arr == null || arr.length == 0) {
            System.err.println(" No elements in the array ");
            return;
        }
        
        System.err.println((new StringBuffer("The array contains ")).append(arr.length).append(" elements ").toString());
        
        StringBuffer sb = new StringBuffer(64);
        for (int i = 0; i<arr.length; i++) {
            sb.append(twoDigits(arr[i])).append(" ");
            if (sb.length() > 60) {
                System.err.println(sb.toString());
                sb = new StringBuffer(64);
            }
        }
        System.err.println(sb.toString());
    }
    
    private static void printArray(Object arr[]) {
        if (arr == null || arr.length == 0) {
            System.err.println(" No elements in the array ");
            return;
        }
        
        System.err.println((new StringBuffer("The array contains ")).append(arr.length).append(" elements ").toString());
        
        StringBuffer sb = new StringBuffer(64);
        for (int i = 0; i<arr.length; i++) {
            sb.append(arr[i]).append(" ");
            // Flushes the line once the buffer passes 60 characters and starts a fresh buffer.
            if (sb.length() > 60) {
                System.err.println(sb.toString());
                sb = new StringBuffer(64);
            }
        }
        System.err.println(sb.toString());
    }
}
