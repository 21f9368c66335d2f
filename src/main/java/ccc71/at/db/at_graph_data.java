package ccc71.at.db;

/**
 * One point of the graph history: data1 is the level, data2 the second level of a dual graph.
 */
public class at_graph_data {
	public int data1;
	public int data2;
}
