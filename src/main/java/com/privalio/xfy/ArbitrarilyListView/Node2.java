package com.privalio.xfy.ArbitrarilyListView;

/**
 * The row type of TreeListViewAdapter2 (beans such as FileBean2, whose ids are strings). Node
 * already keeps ids as strings, so it adds nothing.
 */
public class Node2 extends Node {
}
