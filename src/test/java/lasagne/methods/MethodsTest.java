/*
 * Calls IFub and FourSweep directly on graphs built by LasagneTest.nde.
 */
package lasagne.methods;

import static lasagne.main.LasagneTest.nde;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import lasagne.graphs.ArrayGraph;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MethodsTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private ArrayGraph graph(int n, int... edges) throws Exception {
		ArrayGraph g = new ArrayGraph();
		g.readFile(nde(tmp.getRoot(), "g.nde", n, edges));
		return g;
	}
	
	@Test
	public void iFubStopsAtTheDiameter() throws Exception {
		// from 0 the levels are 1: {1, 2}, 2: {3, 5, 6}, 3: {4}; ecc(4) = 3 leaves ub = 4, then
		// level 2 finds ecc(3) = 4, the diameter, which is above 2*1; 0 is no centre (ecc(5) = 2)
		ArrayGraph g = graph(7, 0, 1, 0, 2, 1, 3, 1, 5, 2, 5, 2, 6, 4, 5);
		// Starting with lb 3 from node 0, the BFS count is 1 from node 0, 1 at level 3 and 3 at
		// level 2.
		assertArrayEquals(new long[] {4, 4, 5}, new IFub().run(g, 0));
	}
	
	@Test
	public void fourSweepNeverPassesTheDiameter() throws Exception {
		// a cycle of seven (diameter 3) with a chord, in two components with an edge
		ArrayGraph g = graph(9, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 0, 0, 3, 7, 8);
		// The start node is random, so repeated runs cover both components; the two-node component
		// gives 1.
		for(int i=0; i<20; i++) {
			long lb = FourSweep.run(g)[0];
			assertTrue(lb>=1 && lb<=3);
		}
	}
}
