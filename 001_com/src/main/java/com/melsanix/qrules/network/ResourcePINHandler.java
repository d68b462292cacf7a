package com.melsanix.qrules.network;

/**
 * A class that handles the assignment of a pin number to a resource
 */
public class ResourcePINHandler {

	/**
	 * Appended to every PIN on creation and stripped again before decoding.
	 */
	private static String pinSuffix = " t-2";

	/**
	 * Constructs a resourcePIN based on the 4 input args
	 */
	public static String createResourcePIN(String arg1, String arg2,
			String arg3, String arg4) {
		String rp = Scrambler
				.scrambleArray(new String[] { arg1, arg2, arg3, arg4 });
		return rp + pinSuffix;
	}

	/**
	 * Decodes a resourcePIN back into its parts
	 */
	public static String[] decodeResourcePIN(String rp) {
		String toDecode = "";
		// Only a suffix found after position 0 is stripped; a PIN that is only the suffix, or
		// lacks it, is decoded whole.
		int index = rp.lastIndexOf(pinSuffix);
		if (index > 0) {
			toDecode = rp.substring(0, index);
		} else {
			toDecode = rp;
		}
		String[] rpArray = Scrambler.decodeArray(toDecode);
		return rpArray;
	}

	/**
	 * Needs four command-line arguments, otherwise args[n] throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String args[]) {
		String rPin = ResourcePINHandler.createResourcePIN(args[0], args[1],
				args[2], args[3]);
		System.out.println(rPin);
		ResourcePINHandler.decodeResourcePIN(rPin);

	}
}
