/*
 * Starts the main class in a child JVM with this test's class path and the temporary folder as
 * working directory, then checks its merged output and exit code for each option. run stores the
 * exit code in exit, so each exit assertion refers to the run just before it. nde also builds the
 * graph files for the other test classes.
 */
package lasagne.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job run as the jar runs it: Lasagne's main in a JVM of its own, in a folder of test graphs.
 */
public class LasagneTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private int exit;
	
	/**
	 * Writes an undirected NDE file of n nodes and the edges {edges[0], edges[1]}, ... .
	 */
	public static String nde(File dir, String name, int n, int... edges) throws IOException {
		int[] deg = new int[n];
		// Each endpoint adds one, so the degrees sum to twice the edge count and readFile takes
		// the file as undirected. edges must have even length, or the last pair throws.
		for(int e : edges) deg[e]++;
		File f = new File(dir, name);
		try(PrintWriter out = new PrintWriter(f)) {
			out.println(n);
			for(int i=0; i<n; i++) out.println(i+" "+deg[i]);
			for(int i=0; i<edges.length; i+=2) out.println(edges[i]+" "+edges[i+1]);
		}
		return f.getPath();
	}
	
	private String run(String... args) throws Exception {
		String[] cmd = new String[args.length+4];
		cmd[0] = System.getProperty("java.home")+"/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = Lasagne.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe;
		// redirecting stderr puts error messages in the same string.
		String out = new String(p.getInputStream().readAllBytes());
		exit = p.waitFor();
		return out;
	}
	
	@Test
	public void usageAndInfo() throws Exception {
		assertTrue(run().startsWith("usage: java -jar lasagne1_1.jar <options>"));
		assertEquals(0, exit);
		assertTrue(run("-h").contains("-dd << file> <k>>"));
		assertEquals(0, exit);
		assertTrue(run("-i").contains("LASAGNE implements algorithms described in:"));
		assertTrue(run("-x").startsWith("usage:"));
		assertEquals(255, exit);
		assertTrue(run("-i", "stray").startsWith("usage:"));
		assertEquals(255, exit);
	}
	
	@Test
	public void lccThenDiameter() throws Exception {
		// a path of four nodes (diameter 3) and a star of five (diameter 2)
		String g = nde(tmp.getRoot(), "g.nde", 9, 0, 1, 1, 2, 2, 3, 4, 5, 4, 6, 4, 7, 4, 8);
		String out = run("-lcc", g);
		assertTrue(out.contains("Number of CC: 2\nSize of LCC: 5\n"));
		// The whole graph gives 3, the larger of the two components' diameters.
		assertTrue(run("-diam", g).contains("Diameter is 3\n"));
		// The -lcc run left g-mcc.nde beside the input, and it holds the five-node star.
		out = run("-diam", tmp.getRoot()+"/g-mcc.nde");
		assertTrue(out.contains("Number of nodes: 5\nNumber of edges: 4\n"));
		assertTrue(out.contains("Diameter is 2\n"));
	}
	
	@Test
	public void distanceDistribution() throws Exception {
		// a path of four nodes: 6 of the 12 ordered pairs at distance 1, 4 at 2, 2 at 3
		String g = nde(tmp.getRoot(), "p.nde", 4, 0, 1, 1, 2, 2, 3);
		String out = run("-dd", g, "0");
		// Of 12 ordered pairs, 6, 4 and 2 give 0.5, 0.333... and 0.1666..., with entries running
		// from distance 0 to 4.
		assertTrue(out.contains("Distance distribution:\n0.0 0.5 0.3333333333333333 0.16666666666666666 0.0"));
		assertFalse(out.contains("Sampled node"));
		// 2 times the integer part of ln 4
		out = run("-dd", g, "2");
		assertEquals(2, out.split("Sampled node", -1).length-1);
		// two components, 0-1 and 2-3-4: only pairs joined by a path count, and n-1 is the bound
		g = nde(tmp.getRoot(), "c.nde", 5, 0, 1, 2, 3, 3, 4);
		out = run("-dd", g, "0");
		assertTrue(out.contains("Upper bound on maximum distance: 4\n"));
		// Connected ordered pairs number 2 in 0-1 and 6 in 2-3-4, 8 in all: 6 at distance 1 give
		// 0.75, and 2 at distance 2 give 0.25.
		assertTrue(out.contains("Distance distribution:\n0.0 0.75 0.25 0.0 0.0 \n"));
	}
	
	@Test
	public void distanceEqualToTheBound() throws Exception {
		// six nodes all joined but 4 and 5: from nodes 0 to 3 the bound is 2, the distance of 4 and 5
		String g = nde(tmp.getRoot(), "k.nde", 6, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 1, 2, 1, 3, 1, 4, 1, 5,
				2, 3, 2, 4, 2, 5, 3, 4, 3, 5);
		// All eight runs must print the same fractions.
		for(int i=0; i<8; i++) {
			assertTrue(run("-dd", g, "0").contains("\n0.0 0.9333333333333333 0.06666666666666667 "));
		}
	}
	
	@Test
	public void fourSweep() throws Exception {
		// a tree of diameter 4: 1-0-2-3-4 with a leaf 5 on 0
		String g = nde(tmp.getRoot(), "t.nde", 6, 0, 1, 0, 2, 2, 3, 3, 4, 0, 5);
		String out = run("-4sweep", g, "3");
		// Each of the three iterations reports 4, the tree's diameter, before the final bound;
		// with 0 runs no bound is printed.
		assertTrue(out.contains("Lower bound is 4 at iteration 0\nLower bound is 4 at iteration 1\n"
				+ "Lower bound is 4 at iteration 2\nLower bound is 4\n"));
		assertFalse(run("-4sweep", g, "0").contains("Lower bound"));
	}
	
	@Test
	public void iFub() throws Exception {
		String g = nde(tmp.getRoot(), "p.nde", 5, 0, 1, 1, 2, 2, 3, 3, 4);
		assertTrue(run("-ifub", g).contains("Diameter is 4\nNumber of BFSes: 3\n"));
	}
	
	@Test
	public void all() throws Exception {
		String g = nde(tmp.getRoot(), "g.nde", 7, 0, 1, 1, 2, 2, 3, 4, 5, 5, 6);
		assertEquals("g\t7\t5\t4\t3\t3\n", run("-all", g));
		assertTrue(new File(tmp.getRoot(), "g-mcc.nde").exists());
		// an existing component file is reused as it stands
		nde(tmp.getRoot(), "g-mcc.nde", 2, 0, 1);
		// The last three fields change when g-mcc.nde is replaced, so they come from that file
		// rather than from g.nde.
		assertEquals("g\t7\t5\t2\t1\t1\n", run("-all", g));
	}
	
	@Test
	public void mistakes() throws Exception {
		assertTrue(run("-diam", "none.nde").contains("File does not exist"));
		assertEquals(255, exit);
		// The text is a valid one-node graph, so the rejection comes from the .txt name.
		Files.writeString(tmp.newFile("g.txt").toPath(), "1\n0 0\n");
		assertTrue(run("-ifub", "g.txt").contains("File is not a NDE file"));
		assertEquals(255, exit);
		// The degrees sum to 1 for one edge line, so the file reads as oriented.
		Files.writeString(tmp.newFile("o.nde").toPath(), "2\n0 1\n1 0\n0 1\n");
		assertTrue(run("-diam", "o.nde").contains("works only on undirected unweighted graphs"));
		assertEquals(255, exit);
		// A third field on the edge line makes the graph weighted.
		Files.writeString(tmp.newFile("w.nde").toPath(), "2\n0 1\n1 1\n0 1 3\n");
		run("-lcc", "w.nde");
		assertEquals(255, exit);
		String g = nde(tmp.getRoot(), "g.nde", 2, 0, 1);
		assertTrue(run("-dd", g).contains("Wrong runs argument (see usage)"));
		assertTrue(run("-dd", g, "x").contains("Wrong runs argument (see usage)"));
		assertTrue(run("-4sweep", g, "x").contains("Wrong runs argument (see usage)"));
	}
}
