/*
 * Checks ArrayGraph on tiny NDE files in a temporary folder, written as raw text or through
 * LasagneTest.nde. The cases cover orientation and weight inference, rejected inputs, unreached
 * nodes in visit, and component export.
 */
package lasagne.graphs;

import static lasagne.main.LasagneTest.nde;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import lasagne.utilities.PairArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArrayGraphTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private ArrayGraph read(String text) throws Exception {
		File f = tmp.newFile();
		Files.writeString(f.toPath(), text);
		ArrayGraph g = new ArrayGraph();
		// A failed read gives null, which the rejection cases assert.
		return g.readFile(f.getPath()) ? g : null;
	}
	
	@Test
	public void orientationAndWeight() throws Exception {
		ArrayGraph g = read("3\n0 1\n1 2\n2 1\n0 1\n1 2\n");
		assertFalse(g.isOriented() || g.isWeighted());
		assertEquals(2, g.getM());
		assertArrayEquals(new int[] {1, 0, 1}, g.visit(1).getFirstArray());
		// degrees adding up to the edge lines: arcs 0->1 and 1->2 only
		g = read("3\n0 1\n1 1\n2 0\n0 1\n1 2\n");
		assertTrue(g.isOriented());
		assertArrayEquals(new int[] {Integer.MAX_VALUE, 0, 1}, g.visit(1).getFirstArray());
		assertTrue(read("2\n0 1\n1 1\n0 1 7\n").isWeighted());
		// degrees that fit neither rule, a node given more edges than its degree, a missing line
		assertEquals(null, read("3\n0 1\n1 2\n2 1\n0 1\n"));
		// Two edge lines give node 1 two entries against its degree of 1.
		assertEquals(null, read("3\n0 2\n1 1\n2 1\n0 1\n1 2\n"));
		// Only two node lines are present where three are needed.
		assertEquals(null, read("3\n0 1\n1 2\n"));
	}
	
	@Test
	public void visitLeavesUnreachedNodesOut() throws Exception {
		ArrayGraph g = new ArrayGraph();
		g.readFile(nde(tmp.getRoot(), "g.nde", 5, 0, 1, 1, 2, 3, 4));
		PairArray p = g.visit(2);
		int x = Integer.MAX_VALUE;
		// With edges 0-1, 1-2 and 3-4, node 1 is the parent of 0 when starting from 2, and nodes 3
		// and 4 stay at MAX_VALUE and -1.
		assertArrayEquals(new int[] {2, 1, 0, x, x}, p.getFirstArray());
		assertArrayEquals(new int[] {1, 2, -1, -1, -1}, p.getSecondArray());
	}
	
	@Test
	public void largestComponent() throws Exception {
		// components {0, 3}, {1, 4, 5} and {2, 6, 7}: the tie goes to the one holding node 1
		ArrayGraph g = new ArrayGraph();
		g.readFile(nde(tmp.getRoot(), "g.nde", 8, 0, 3, 2, 6, 6, 7, 5, 1, 4, 5));
		File f = new File(tmp.getRoot(), "l.nde");
		assertArrayEquals(new int[] {3, 3}, g.exportLargestCC(f.getPath()));
		// Nodes 1, 4 and 5 become 0, 1 and 2 with degrees 1, 1 and 2, and edges 1-5 and 4-5 come
		// out as "0 2" and "1 2".
		assertEquals("3\n0 1\n1 1\n2 2\n0 2\n1 2\n", Files.readString(f.toPath()));
	}
}
