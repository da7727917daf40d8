/*
 * Scans once from index 0; an empty array still yields index 0.
 */
package lasagne.utilities;

public class ArrayUtils {
	
	/**
	 * The index of the largest entry; the first one where several are equal.
	 */
	public static int getIndexOfMax(int[] a) {
		int m = 0;
		for(int i=1; i<a.length; i++) {
			if(a[i]>a[m]) m = i;
		}
		return m;
	}
}
