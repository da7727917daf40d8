/*
 * Keeps both arrays by reference, so a caller reads, and can change, the very arrays the producer
 * filled.
 */
package lasagne.utilities;

/**
 * Two int arrays returned together, as a BFS returns distances and parents.
 */
public class PairArray {
	
	private int[] first;
	private int[] second;
	
	public PairArray(int[] first, int[] second) {
		this.first = first;
		this.second = second;
	}
	
	public int[] getFirstArray() {
		return first;
	}
	
	public int[] getSecondArray() {
		return second;
	}
}
