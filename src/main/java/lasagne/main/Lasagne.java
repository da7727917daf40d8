/*
 * Parses one command-line option with Apache Commons CLI and runs the matching computation on an
 * .nde graph file. Each handler checks that the file exists and ends in ".nde", then has
 * OpenFileWorker load it into the shared graph field, which is left null when reading fails. The
 * other inner workers read graph and runs, and some set diameter, so a file must always be opened
 * before a worker runs. Messages go through print, which prints nothing while verbose is false,
 * and most failures end the process with status -1.
 */
package lasagne.main;

import java.io.File;

import lasagne.graphs.ArrayGraph;
import lasagne.methods.FourSweep;
import lasagne.methods.IFub;
import lasagne.utilities.ArrayUtils;
import lasagne.utilities.PairArray;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

public class Lasagne {
	
	/**
	 * With no arguments the help option is passed instead, so running the jar bare prints usage.
	 */
	public static void main(String[] args) {
		if(args.length > 0) {
			new Lasagne(args);
		} else {
			new Lasagne(new String[] {"-h"});
		}
	}
	
	private Options opts;
	private File currentFile;
	/**
	 * Shared by all inner workers; each OpenFileWorker.execute call replaces it.
	 */
	private ArrayGraph graph;
	/**
	 * Set by DiameterWorker or IFUBWorker, and to 0 when they fail; all reads it for its summary
	 * line.
	 */
	private long diameter;
	boolean verbose;
	/**
	 * Its meaning depends on the handler: 4-sweep repetitions, iFUB runs, or the number of sampled
	 * sources for the distance distribution.
	 */
	private int runs;
	
	/**
	 * All the work happens in the constructor, with output on unless all turns it off.
	 */
	public Lasagne(String[] args) {
		opts = new Options();
		verbose = true;
		run(args);
	}
	
	/**
	 * Loads the file to record its node and edge counts, builds the "-mcc.nde" component file
	 * beside it if absent, loads that and runs iFUB once. Output stays silent until one
	 * tab-separated line: name, n, m, component n, component m, diameter. For "web.nde" the
	 * component file is "web-mcc.nde" and the name is "web".
	 */
	private void all(CommandLine cl) {
		verbose = false;
		String fn = cl.getOptionValues("all")[0];
		File f = new File(fn);
		if(!f.exists()) {
			print("File does not exist");
			System.exit(-1);
		}
		if(fn.endsWith(".nde")) {
			String name = f.getName();
			// lastIndexOf removes only the last extension, so "a.nde.nde" gives "a.nde".
			name = name.substring(0, name.lastIndexOf(".nde"));
			OpenFileWorker ofw = new OpenFileWorker();
			ofw.execute(fn);
			if(graph==null) System.exit(-1);
			long n = graph.getN();
			long m = graph.getM();
			String nfn = fn.substring(0, fn.lastIndexOf(".nde"));
			nfn += "-mcc.nde";
			File nf = new File(nfn);
			// An existing component file is reused as is and is not rebuilt.
			if(!nf.exists()) {
				LCCWorker lccw = new LCCWorker();
				lccw.execute(nfn);
			}
			// Reopening replaces graph with the component, so n and m had to be read before this
			// point.
			ofw = new OpenFileWorker();
			ofw.execute(nfn);
			if(graph==null) System.exit(-1);
			long nn = graph.getN();
			long nm = graph.getM();
			// IFUBWorker sizes its result array by runs, so runs must be set first.
			runs = 1;
			IFUBWorker ifw = new IFUBWorker();
			ifw.execute();
			verbose = true;
			print(name+"\t"+n+"\t"+m+"\t"+nn+"\t"+nm+"\t"+diameter);
		} else {
			print("File is not a NDE file");
			System.exit(-1);
		}
	}
	
	/**
	 * Exact diameter, found by a visit from every node.
	 */
	private void diameter(CommandLine cl) {
		String fn = cl.getOptionValues("diam")[0];
		if(!new File(fn).exists()) {
			print("File does not exist");
			System.exit(-1);
		}
		if(fn.endsWith(".nde")) {
			OpenFileWorker ofw = new OpenFileWorker();
			ofw.execute(fn);			
			if(graph==null) System.exit(-1);
			DiameterWorker dw = new DiameterWorker();
			dw.execute();			
		} else {
			print("File is not a NDE file");
			System.exit(-1);
		}
	}
	
	/**
	 * The second value k is multiplied by floor(ln n). For k=3 and n=1000, ln n is about 6.91 and
	 * truncates to 6, giving 18 samples. When the product is 0 (k=0, or n below 3), DistDistWorker
	 * visits every node. A negative k does nothing.
	 */
	private void distDist(CommandLine cl) {
		String fn = cl.getOptionValues("dd")[0];
		if(!new File(fn).exists()) {
			print("File does not exist");
			System.exit(-1);
		}
		if(fn.endsWith(".nde")) {
			OpenFileWorker ofw = new OpenFileWorker();
			ofw.execute(fn);			
			if(graph!=null && graph.getN()>0) {
				try {
					runs = Integer.parseInt(cl.getOptionValues("dd")[1]);
					if(runs>=0) {
						runs*=(int) Math.log(graph.getN());
						DistDistWorker ddw = new DistDistWorker();
						ddw.execute();
					}
				} catch(Exception e) {
					e.printStackTrace();
					System.err.println("Wrong runs argument (see usage)");
				}
			} else {
				System.err.println("One non-empty network file has to be opened first");
			}
		} else {
			print("File is not a NDE file");
			System.exit(-1);
		}
	}

    /**
     * Only a positive repetition count runs anything; zero or a negative count returns silently.
     */
    private void fourSweep(CommandLine cl) {
		String fn = cl.getOptionValues("4sweep")[0];
		if(!new File(fn).exists()) {
			print("File does not exist");
			System.exit(-1);
		}
		if(fn.endsWith(".nde")) {
			OpenFileWorker ofw = new OpenFileWorker();
			ofw.execute(fn);
			if(graph!=null && graph.getN()>0) {
				try {
					runs = Integer.parseInt(cl.getOptionValues("4sweep")[1]);
					if(runs>0) {
						FourSweepWorker fsw = new FourSweepWorker();
						fsw.execute();
					}
				} catch(Exception e) {
					e.printStackTrace();
					System.err.println("Wrong runs argument (see usage)");
				}
			} else {
				System.err.println("One non-empty network file has to be opened first");
			}
		} else {
			print("File is not a NDE file");
			System.exit(-1);
		}
	}
    
    private void iFUB(CommandLine cl) {
		String fn = cl.getOptionValues("ifub")[0];
		if(!new File(fn).exists()) {
			print("File does not exist");
			System.exit(-1);
		}
		if(fn.endsWith(".nde")) {
			OpenFileWorker ofw = new OpenFileWorker();
			ofw.execute(fn);
			if(graph!=null && graph.getN()>0) {
				runs = 1;
				IFUBWorker ifw = new IFUBWorker();
				ifw.execute();
			} else {
				System.err.println("One non-empty network file has to be opened first");
			}
		} else {
			print("File is not a NDE file");
			System.exit(-1);
		}		
	}
    
    /**
     * Writes the largest component next to the input as "<name>-mcc.nde".
     */
    private void lcc(CommandLine cl) {
		String fn = cl.getOptionValues("lcc")[0];
		if(!new File(fn).exists()) {
			print("File does not exist");
			System.exit(-1);
		}
		if(fn.endsWith(".nde")) {
			OpenFileWorker ofw = new OpenFileWorker();
			ofw.execute(fn);			
			if(graph==null) System.exit(-1);
			String nfn = fn.substring(0, fn.lastIndexOf(".nde"));
			nfn += "-mcc.nde";
			LCCWorker lccw = new LCCWorker();
			lccw.execute(nfn);
		} else {
			print("File is not a NDE file");
			System.exit(-1);
		}
	}
  
    private void print(String s) {
		if(verbose)
			System.out.println(s);
	}
    
    private void printGraphDetails() {
		if(graph!=null) {
			print("Number of nodes: "+graph.getN());
			print("Number of edges: "+graph.getM());
			print("Oriented: "+graph.isOriented());
			print("Weighted: "+graph.isWeighted());
		}
	}
    
    private void printInfo() {
		String s = "LASAGNE is currently maintained by\n";
    	s+= "\tAlan Porter (contact developer: alan.porter@mail.example)\n";
    	s+= "\tBrian Hale\n";
    	s+= "\tCarl Dunn\n";
    	s+= "\tDiane Frost\n";
    	s+= "LASAGNE implements algorithms described in:\n";
		s+= "\tA. Porter, B. Hale, E. Wells, C. Dunn, D. Frost\n";
    	s+= "\t\tFinding the Diameter in Real-World Graphs. Experimentally Turning a Lower Bound into an Upper Bound\n";
		s+= "\t\tESA 2010: 302-313\n";
		s+= "\tA. Porter, B. Hale, C. Dunn, D. Frost\n";
		s+= "\t\tA Comparison of Three Algorithms for Approximating the Distance Distribution in Real-World Graphs\n";
    	s+= "\t\tTAPAS 2011: 92-103\n";
    	s+= "\tA. Porter, B. Hale, F. Stone, C. Dunn, D. Frost\n";
    	s+= "\t\tOn Computing the Diameter of Real-World Undirected Graphs\n";
    	s+= "\t\tTheoretical Computer Science, 514, 84-95 (2013)\n";
    	s+= "\tA. Porter, B. Hale, C. Dunn, D. Frost\n";
    	s+= "\t\tOn Computing the Diameter of Real-World Directed (Weighted) Graphs\n";
    	s+= "\t\tSEA 2012: 99-110\n";
    	s+= "If you use LASAGNE, please cite the corresponding paper(s).";
		print(s);
	}
  
    /**
     * Unlike -h, which prints usage and returns, this ends the process with status -1.
     */
    private void printUsageAndExit() {
		HelpFormatter f = new HelpFormatter();
		f.printHelp("java -jar lasagne1_1.jar <options>", opts);
		System.exit(-1);
	}
	
	private void run(String[] args) {
		opts.addOption("h", false, "Print the help message");
		opts.addOption("i", false, "Print info about the software");
		
		OptionBuilder.withArgName("< file>");
		OptionBuilder.hasArgs(1);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("Compute and save largest (strongly) connected component of file");
		Option lcc = OptionBuilder.create("lcc");
		opts.addOption(lcc);
		
		OptionBuilder.withArgName("< file>");
		OptionBuilder.hasArgs(1);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("Compute diameter of file by executing all visits");
		Option diam = OptionBuilder.create("diam");
		opts.addOption(diam);
		
		OptionBuilder.withArgName("< file> <r>");
		OptionBuilder.hasArgs(2);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("Execute 4-sweep on file r times");
		Option sweep = OptionBuilder.create("4sweep");
		opts.addOption(sweep);
		
		OptionBuilder.withArgName("< file>");
		OptionBuilder.hasArgs(1);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("Execute iFUB on file");
		Option ifub = OptionBuilder.create("ifub");
		opts.addOption(ifub);
		
		OptionBuilder.withArgName("< file>");
		OptionBuilder.hasArgs(1);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("Execute LCC and iFUB on file");
		Option all = OptionBuilder.create("all");
		opts.addOption(all);
		
		OptionBuilder.withArgName("< file> <k>");
		OptionBuilder.hasArgs(2);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withDescription("Execute the EW method on file klog(n) times");
		Option dd = OptionBuilder.create("dd");
		opts.addOption(dd);

		BasicParser bp = new BasicParser();
		try {
			CommandLine cl = bp.parse(opts, args);
			// Any argument left over after the options counts as a malformed command line.
			if(cl.getArgList().size()>0) printUsageAndExit();
			
			// Only the first option found in this order runs, so "-lcc a.nde -diam b.nde" runs
			// only lcc.
			if(cl.hasOption("h")) {
				HelpFormatter f = new HelpFormatter();
				f.printHelp("java -jar lasagne1_1.jar <options>", opts);
			} else if(cl.hasOption("i")) {
				printInfo();
			} else if(cl.hasOption("lcc")) {
				lcc(cl);
			} else if(cl.hasOption("diam")) {
				diameter(cl);
			} else if(cl.hasOption("4sweep")) {
				fourSweep(cl);
			} else if(cl.hasOption("ifub")) {
				iFUB(cl);
			} else if(cl.hasOption("all")) {
				all(cl);
			} else if(cl.hasOption("dd")) {
				distDist(cl);
			}
		} catch (UnrecognizedOptionException uoe) {
			printUsageAndExit();
		} catch (ParseException e) {
			printUsageAndExit();
		}
	}

	/**
	 * Directed or weighted graphs end the process. A read failure leaves graph null, and callers
	 * test for that. An OutOfMemoryError is reported and the method returns.
	 */
	private class OpenFileWorker {

		public void execute(String fn) {
			try {
				currentFile = new File(fn);
				print("Graph file: "+currentFile+" ("+currentFile.length()+" bytes)");
			
				graph = new ArrayGraph();
				if(graph.readFile(currentFile.getAbsolutePath())) {
					if(!graph.isOriented() && !graph.isWeighted()) {
						printGraphDetails();
					} else {
						System.err.println("This version of LASAGNE works only on undirected unweighted graphs");
						System.exit(-1);
					}
				} else {
					graph = null;
				}
			} catch(OutOfMemoryError ome) {
				System.err.println("Out of memory: try with greater heap space");
			}
		}
	}

	/**
	 * exportLargestCC returns the component count and the size of the largest component, or null,
	 * which is reported as a memory failure.
	 */
	private class LCCWorker {
		
		public void execute(String fn) {
			print(fn);
			int[] r = graph.exportLargestCC(fn);
			if(r!=null) {
				print("Number of CC: "+r[0]);
				print("Size of LCC: "+r[1]);
				print("LCC file: "+fn);
			} else {
				System.err.println("Out of memory: try with greater stack space");
			}
		}
	}
	
	/**
	 * Keeps the largest finite distance over all visits. For a disconnected graph this is the
	 * largest diameter of any component.
	 */
	private class DiameterWorker {
		
		public void execute() {
			long ed = 0;
			PairArray rst = null;
			for(int u=0; u<graph.getN(); u++) {
				rst = graph.visit(u);
				// A failed visit stops the loop with rst null, which selects the failure branch
				// below.
				if(rst==null) break;
				int[] dist = rst.getFirstArray();
				for(int v=0; v<graph.getN(); v++) {
					if((dist[v]<Integer.MAX_VALUE) && (ed<dist[v])) ed = dist[v];
				}
			}
			if(rst!=null) {
				diameter = ed;
				print("Diameter is "+ed);
			} else {
				diameter = 0;
				System.err.println("The diameter could not be computed");
			}
		}
	}
	
	/**
	 * Keeps the largest first element returned over all runs and prints the running best after
	 * each run.
	 */
	private class FourSweepWorker {
		
		public void execute() {
			long lb = 0;
			for(int i=0; i<runs; i++) {
				long[] d = FourSweep.run(graph);
				if(d[0]>lb) lb = d[0];
				print("Lower bound is "+lb+" at iteration "+i);
			}
			print("Lower bound is "+lb);
		}		
	}

	/**
	 * The first element of the first run's result is reported as the diameter. The third element
	 * of every run is summed as the BFS count. A null result from any run stops the loop and
	 * reports failure.
	 */
	private class IFUBWorker {
		
		public void execute() {
			long[][] d = new long[runs][];
			boolean error = false;
			IFub ifub = new IFub();
			for(int e=0; e<runs; e++) {
				d[e] = ifub.run(graph, 0);
				if(d[e]==null) {
					error = true;
					break;
				}
			}
			if(!error) {
				diameter = d[0][0];
				print("Diameter is "+d[0][0]);
				long sum = 0;
				for(int e=0; e<runs; e++) {
					sum += d[e][2];
				}
				print("Number of BFSes: "+sum);
			} else {
				diameter = 0;
				System.err.println("The diameter could not be computed");
			}
		}
	}
	
	private class DistDistWorker {
		
		public void execute() {
			// Math.random() lies in [0,1), so u falls in 0..n-1.
			int u = (int) (Math.random()*graph.getN());
			int[] res = graph.visit(u).getFirstArray();
			// twice the eccentricity of any node bounds every distance; where some node can't
			// be reached (Integer.MAX_VALUE), n-1 bounds the distances in every component
			int ub = res[ArrayUtils.getIndexOfMax(res)];
			ub = ub<Integer.MAX_VALUE ? 2*ub : graph.getN()-1;
			print("Upper bound on maximum distance: "+ub);
			// A distance can equal the bound itself, so the arrays run from 0 to ub.
			ub++;
			int[] dd = new int[ub];
			for(int i=0; i<ub; i++) {
				dd[i] = 0;
			}
		    // A positive runs samples sources with replacement. Otherwise every node is a source,
		    // giving the exact distribution.
		    if(runs>0) {
				for(int i=0; i<runs; i++) {
					u = (int) (Math.random()*graph.getN());
					print("Sampled node "+u);
					res = graph.visit(u).getFirstArray();
					for(int v=0; v<graph.getN(); v++) {
						// Distance 0 (the source itself) and unreachable nodes are not counted,
						// and dd is indexed directly by distance.
						if(res[v]>0 && res[v]<Integer.MAX_VALUE)
							dd[res[v]]++;
					}
				}
			} else {
				for(u=0; u<graph.getN(); u++) {
					res = graph.visit(u).getFirstArray();
					for(int v=0; v<graph.getN(); v++) {
						if(res[v]>0 && res[v]<Integer.MAX_VALUE)
							dd[res[v]]++;
					}
				}
			}
			// Each count is divided by the total of all counted pairs. Counts [0,4,6] give total
			// 10 and output 0.0 0.4 0.6. Entry 0 is always 0 because distance 0 is never counted.
			print("Starting normalization of distribution");
	    	long total = 0;
	    	for(int v=0; v<ub; v++) {
	    		total += dd[v];
	    	}
	    	long curr = 0;
	    	double[] dres = new double[ub];
	    	for(int cx=0; cx<ub; cx++) {
	    		curr += dd[cx]/total;
	    		dres[cx] = (double) dd[cx] / total;
	    		if(cx!=0) {
	    			if(curr==1)
	    				break;
	    		}
	    	}
	    	// Fractions are written space-separated and indexed by distance, from 0 up to the
	    	// bound.
	    	String out = "";
		    for(int cx=0; cx<ub; cx++) {
		    	out += dres[cx]+" ";
		    }
		    print("Distance distribution:");
		    print(out);
		}
	}
}
