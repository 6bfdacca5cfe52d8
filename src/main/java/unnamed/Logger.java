/*
 * Prints log lines to standard output, indented by a nesting depth that enterBlock raises after
 * printing and exitBlock lowers before printing, so a block's opening and closing labels line up.
 */
package unnamed;

public final class Logger {
	private static int indentLevel = 0;
	private static String indentString = "    ";

	public static void enterBlock(String label) {
		log(label);
		indentLevel++;
	}

	public static void exitBlock(String label) {
		indentLevel--;
		log(label);
	}

	public static void log(String message) {
	    for (int i = 0; i < indentLevel; i++) {
	        System.out.print(indentString);
	    }
	    System.out.println(message);
	}
}
