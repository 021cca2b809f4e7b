package com.privalio.xfy.ArbitrarilyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Builds the tree the adapters show: a node per bean, from the fields marked with this package's
 * annotations; each node linked to the node whose id is its parent id; nodes in depth-first order
 * (roots in input order, each followed by its children in input order).
 */
final class TreeHelper {

    private TreeHelper() {
    }

    /** All nodes in depth-first order; those above defaultExpandLevel start expanded. */
    static List<Node> getSortedNodes(List<?> datas, int defaultExpandLevel,
            Supplier<? extends Node> newNode) throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        for (Object bean : datas) {
            nodes.add(toNode(bean, newNode.get()));
        }
        for (Node node : nodes) {
            for (Node other : nodes) {
                if (other != node && other.id != null && other.id.equals(node.pId)) {
                    node.parent = other;
                    other.children.add(node);
                    break;
                }
            }
        }
        List<Node> sorted = new ArrayList<>();
        for (Node node : nodes) {
            if (node.parent == null) {
                addDepthFirst(node, sorted, defaultExpandLevel);
            }
        }
        return sorted;
    }

    /** The nodes whose ancestors are all expanded, in the same order. */
    static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> visible = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isVisible()) {
                visible.add(node);
            }
        }
        return visible;
    }

    private static void addDepthFirst(Node node, List<Node> out, int defaultExpandLevel) {
        node.expand = node.getLevel() < defaultExpandLevel;
        out.add(node);
        for (Node child : node.children) {
            addDepthFirst(child, out, defaultExpandLevel);
        }
    }

    private static Node toNode(Object bean, Node node) throws IllegalAccessException {
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (field.getAnnotations().length == 0) {
                continue;
            }
            field.setAccessible(true);
            Object raw = field.get(bean);
            String value = raw == null ? null : String.valueOf(raw);
            if (field.isAnnotationPresent(TreeNodeId.class)) {
                node.id = value;
            } else if (field.isAnnotationPresent(TreeNodePid.class)) {
                node.pId = value;
            } else if (field.isAnnotationPresent(TreeNodeLabel.class)) {
                node.name = value;
            } else if (field.isAnnotationPresent(TreeNodeSid.class)) {
                node.sid = value;
            } else if (field.isAnnotationPresent(TreeNodeStation.class)) {
                node.station = value;
            } else if (field.isAnnotationPresent(TreeNodeStations.class)) {
                node.stations = value;
            } else if (field.isAnnotationPresent(TreeNodeStationq.class)) {
                node.stationq = value;
            } else if (field.isAnnotationPresent(TreeNodeRemark.class)) {
                node.remark = value;
            } else if (field.isAnnotationPresent(TreeNodeApplication.class)) {
                node.application = value;
            } else if (field.isAnnotationPresent(TreeNodeTechnical.class)) {
                node.technical = value;
            }
        }
        return node;
    }
}
