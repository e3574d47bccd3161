/*
 * Holds a delimited record as a tree and reads or writes it by up to three 1-based positions,
 * field, value and subvalue, where 0 at a position means the whole enclosing level. The serialized
 * form puts AM between fields, VM between values, SVM between subvalues and 0xFB below that, and
 * parseRaw rebuilds the tree by splitting on characters 0xF8 to 0xFE. Reads walk the tree without
 * creating nodes and give empty results for absent positions, while sets create the path, padding
 * with empty nodes. A string holding any character of 0xF8 or above is spliced into the serialized
 * text and reparsed, so its separators become structure.
 */
package com.welviro.oetouch.ud;

import android.support.annotation.NonNull;

import com.welviro.sdk.util.JsonModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonModel
@JsonDeserialize(using = JsonMapping.DynArrayDeserializer.class)
@JsonSerialize(using = JsonMapping.DynArraySerializer.class)
public class DynArray
{
    /**
     * AM, VM and SVM separate the first three levels; parseRaw does not split on FM, which appears
     * only through raise and lower.
     */
    public static final char FM = 0xFF;
    public static final char VM = 0xFD;
    public static final char SVM = 0xFC;
    public static final char AM = 0xFE;

    /**
     * A leaf value on the root means the whole array is one plain string; no value and no children
     * means empty.
     */
    private Node root;

    public DynArray() {
        root = new Node();
    }

    /**
     * Zero is allowed and means the whole level; any negative throws, with trailing zeros dropped
     * from the message, so (2,-1,0) reports "Invalid DynArray position: <2,-1>".
     */
    private void checkPosition(int field, int value, int subvalue)
    {
        if (field < 0 || value < 0 || subvalue < 0) {
            LinkedList<Integer> positions = new LinkedList<Integer>();
            positions.addLast(field);
            positions.addLast(value);
            positions.addLast(subvalue);
            while (!positions.isEmpty() && positions.peekLast() == 0) {
                positions.removeLast();
            }
            boolean sep = false;
            StringBuilder sb = new StringBuilder("Invalid DynArray position: <");
            for (Integer id : positions) {
                if (sep) sb.append(",");
                sb.append(id);
                sep = true;
            }
            sb.append(">");
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Zero positions skip their level instead of ending the walk. With create false the result may
     * be null, or a leaf standing in for its own position 1, so for the array "abc" both get(1)
     * and get(1,1) land on the root.
     */
    private Node navigate(int field, int value, int subvalue, boolean create)
    {
        checkPosition(field, value, subvalue);

        Node curNode = root;
        if (curNode != null && field > 0) {
            curNode = curNode.childAt(field, create);
        }
        if (curNode != null && value > 0) {
            curNode = curNode.childAt(value, create);
        }
        if (curNode != null && subvalue > 0) {
            curNode = curNode.childAt(subvalue, create);
        }
        return curNode;
    }

    private boolean needsRawEncoding(String strVal)
    {
        if (strVal != null) {
            int l = strVal.length();
            for (int i = 0; i < l; i++) {
                // characters from 0xF8 up are treated as delimiters
                if (strVal.charAt(i) >= 0xF8) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps a stack of open nodes, deepest first. A separator lower than the current level opens
     * nested nodes down to its level, the text since the previous separator becomes a child of the
     * current node, and a higher separator then closes levels back up. Tracing "a" VM "b" AM "c":
     * VM opens field 1 holding "a", AM adds "b" to it and closes it, and the trailing "c" becomes
     * field 2.
     */
    private Node parseRaw(@NonNull String rawVal)
    {
        LinkedList<Node> nodes = new LinkedList<>();
        Node curNode = new Node();
        nodes.addFirst(curNode);

        int nIdx = 0, vIdx = 0;
        char curDelim = AM;
        int l = rawVal.length();
        for (int i = 0; i < l; i++) {
            char ch = rawVal.charAt(i);
            // FM is excluded here, so it stays inside the text.
            if (ch >= 0xF8 && ch < FM) {
                while (ch < curDelim) {
                    Node newNode = new Node();
                    curNode.addChild(newNode);
                    nodes.addFirst(newNode);
                    curDelim--;
                    curNode = newNode;
                }
                // An empty segment becomes a node with neither value nor children, which
                // serializes as nothing.
                String str = i > vIdx ? rawVal.substring(vIdx, i) : null;
                curNode.addChild(new Node(str));
                vIdx = i + 1;
                while (ch > curDelim) {
                    nodes.removeFirst();
                    curNode = nodes.peekFirst();
                    curDelim++;
                }
            }
        }
        // With no separators the root never got children, so the whole text becomes its value.
        // When the text ends on a separator, l equals vIdx and no empty last element is added.
        if (l > vIdx) {
            String nv = rawVal.substring(vIdx, l);
            List<Node> children = curNode.children;
            if (children == null) {
                curNode.value = nv;
            } else {
                children.add(new Node(nv));
            }
        }

        // The root was pushed first, so it sits at the bottom of the stack.
        return nodes.getLast();
    }

    /**
     * Serializes the whole array with the freshly created target replaced by val, then reparses.
     * For the array "a", set(2, "x" VM "y") creates field 2, moves "a" into field 1, builds "a" AM
     * "x" VM "y" and parses field 2 into values x and y.
     */
    private void setEncoded(int field, int value, int subvalue, String val)
    {
        checkPosition(field, value, subvalue);

        StringBuilder sb = new StringBuilder();
        Node targetNode = navigate(field, value, subvalue, true);
        root.appendTo(sb, AM, targetNode, val, 1);
        root = parseRaw(sb.toString());
    }

    /**
     * A field position of 0 replaces the whole array; deeper positions create their parent levels
     * through childAt before setChild places the node.
     */
    private void setPlain(int field, int value, int subvalue, String val)
    {
        checkPosition(field, value, subvalue);

        Node newNode = new Node(val);
        if (field == 0) {
            root = newNode;
        } else if (value == 0) {
            root.setChild(field, newNode);
        } else if (subvalue == 0) {
            root.childAt(field, true).setChild(value, newNode);
        } else {
            root.childAt(field, true).childAt(value, true).setChild(subvalue, newNode);
        }
    }

    public int dcount()
    {
        return dcount(0, 0);
    }
    public int dcount(int field)
    {
        return dcount(field, 0);
    }
    /**
     * Counts elements at the given level: an absent or empty node counts 0, a leaf 1, otherwise
     * its children. For "a" AM "b" VM "c", dcount() is 2, dcount(1) is 1 and dcount(2) is 2.
     */
    public int dcount(int field, int value)
    {
        Node dNode;
        if (field == 0) {
            dNode = root;
        } else if (value == 0) {
            dNode = root.childAt(field, false);
        } else {
            dNode = root.childAt(field, false);
            dNode = dNode != null ? dNode.childAt(value, false) : null;
        }

        if (dNode == null) {
            return 0;
        } else if (dNode.value != null) {
            return 1;
        } else {
            List<Node> children = dNode.children;
            return children == null ? 0 : children.size();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // Arrays with the same serialized text are equal even when their trees differ; hashCode
        // uses the same text.
        return o instanceof DynArray && toString().equals(o.toString());
    }

    public DynArray get(int field)
    {
        return get(field, 0, 0);
    }
    public DynArray get(int field, int value)
    {
        return get(field, value, 0);
    }
    /**
     * Returns a deep copy wrapped in one single-child node per nonzero position, so the copy keeps
     * its depth: in get(2,3) the result's <1,1> is the original <2,3>, and its toString equals
     * getString(2,3).
     */
    public DynArray get(int field, int value, int subvalue)
    {
        Node returnNode, targetNode = navigate(field, value, subvalue, false);
        if (targetNode == null) {
            // An absent position gives a new empty array, never null.
            returnNode = new DynArray().root;
        } else {
            Node tempNode = targetNode.copy();
            tempNode = subvalue > 0 ? new Node(tempNode) : tempNode;
            tempNode = value > 0 ? new Node(tempNode) : tempNode;
            returnNode = field > 0 ? new Node(tempNode) : tempNode;
        }
        return new DynArray(returnNode);
    }

    public boolean getBoolean(int field)
    {
        return getBoolean(field, 0, 0);
    }
    public boolean getBoolean(int field, int value)
    {
        return getBoolean(field, value, 0);
    }
    public boolean getBoolean(int field, int value, int subvalue)
    {
        // Only the exact string "1" is true; "true", "01" or an absent position give false.
        return "1".equals(getString(field, value, subvalue));
    }

    public double getDouble(int field)
    {
        return getDouble(field, 0, 0);
    }
    public double getDouble(int field, int value)
    {
        return getDouble(field, value, 0);
    }
    public double getDouble(int field, int value, int subvalue)
    {
        String s = getString(field, value, subvalue);
        // An empty or unparsable string yields 0 instead of throwing.
        if (s.length() > 0) {
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                /* ignore, return default value */
            }
        }
        return 0;
    }

    public int getInt(int field)
    {
        return getInt(field, 0, 0);
    }
    public int getInt(int field, int value)
    {
        return getInt(field, value, 0);
    }
    public int getInt(int field, int value, int subvalue)
    {
        String s = getString(field, value, subvalue);
        // As with getDouble, empty or unparsable text gives 0, so "2.5" or a number beyond int
        // range returns 0.
        if (s.length() > 0) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                /* ignore, return default value */
            }
        }
        return 0;
    }

    public long getLong(int field)
    {
        return getLong(field, 0, 0);
    }
    public long getLong(int field, int value)
    {
        return getLong(field, value, 0);
    }
    public long getLong(int field, int value, int subvalue)
    {
        String s = getString(field, value, subvalue);
        if (s.length() > 0) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                /* ignore, return default value */
            }
        }
        return 0;
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @NonNull
    public String getString(int field)
    {
        return getString(field, 0, 0);
    }
    @NonNull
    public String getString(int field, int value)
    {
        return getString(field, value, 0);
    }
    @NonNull
    public String getString(int field, int value, int subvalue)
    {
        Node targetNode = navigate(field, value, subvalue, false);
        if (targetNode == null) {
            // An absent position reads as "", so this never returns null.
            return "";
        } else if (targetNode.value != null){
            return targetNode.value;
        } else {
            // The target's children are joined with the separator one level below it: VM under a
            // field, SVM under a value, 0xFB under a subvalue.
            char delim = subvalue > 0 ? (char) 0xFB : (value > 0 ? SVM : (field > 0 ? VM : AM));

            StringBuilder sb = new StringBuilder();
            targetNode.appendTo(sb, delim);
            return sb.toString();
        }
    }

    public DynArray lower()
    {
        StringBuilder sb = new StringBuilder();
        // Mode 3 writes every separator one level lower and turns FM inside values into AM, then
        // reparses. "a" AM "b" becomes "a" VM "b", so old fields 1 and 2 become values 1 and 2 of
        // field 1.
        root.appendTo(sb, AM, null, null, 3);
        return new DynArray(sb.toString());
    }

    public DynArray raise()
    {
        StringBuilder sb = new StringBuilder();
        // Mode 2 writes every separator one level higher, so top-level AM separators become FM,
        // which parseRaw keeps as text: "a" AM "b" becomes one plain value containing FM, which
        // lower maps back to AM.
        root.appendTo(sb, AM, null, null, 2);
        return new DynArray(sb.toString());
    }

    public void set(int field, boolean val)
    {
        set(field, 0, 0, val);
    }
    public void set(int field, int value, boolean val)
    {
        set(field, value, 0, val);
    }
    public void set(int field, int value, int subvalue, boolean val)
    {
        // Stored as "1" or "0", matching getBoolean, which treats only "1" as true.
        setPlain(field, value, subvalue, val ? "1" : "0");
    }

    public void set(int field, double val)
    {
        set(field, 0, 0, val);
    }
    public void set(int field, int value, double val)
    {
        set(field, value, 0, val);
    }
    public void set(int field, int value, int subvalue, double val)
    {
        // Double.toString writes 2.0 as "2.0", which getInt and getLong read back as 0.
        setPlain(field, value, subvalue, Double.toString(val));
    }

    public void set(int field, int val)
    {
        set(field, 0, 0, val);
    }
    public void set(int field, int value, int val)
    {
        set(field, value, 0, val);
    }
    public void set(int field, int value, int subvalue, int val)
    {
        setPlain(field, value, subvalue, Integer.toString(val));
    }

    public void set(int field, long val)
    {
        set(field, 0, 0, val);
    }
    public void set(int field, int value, long val)
    {
        set(field, value, 0, val);
    }
    public void set(int field, int value, int subvalue, long val)
    {
        setPlain(field, value, subvalue, Long.toString(val));
    }

    public void set(int field, String val)
    {
        set(field, 0, 0, val);
    }
    public void set(int field, int value, String val)
    {
        set(field, value, 0, val);
    }
    public void set(int field, int value, int subvalue, String val)
    {
        // Strings holding any character from 0xF8 up take the reparsing path so their separators
        // become structure; other strings are stored as a single leaf.
        if (needsRawEncoding(val)) {
            setEncoded(field, value, subvalue, val);
        } else {
            setPlain(field, value, subvalue, val);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Mode 0 writes the tree unchanged, starting with AM between fields.
        root.appendTo(sb, AM);
        return sb.toString();
    }

    private DynArray(Node root)
    {
        this.root = root;
    }
    public DynArray(String rawVal)
    {
        this.root = parseRaw(rawVal);
    }

    /**
     * A leaf holds value, an inner node holds children, and a node with neither is empty. The
     * mutators move a leaf's value into its first child before adding children.
     */
    private static class Node
    {
        String value;
        List<Node> children;

        Node() {}

        Node(String value)
        {
            this.value = value;
        }

        Node(Node node)
        {
            if (node != null) {
                children = new ArrayList<>();
                children.add(node);
            }
        }

        /**
         * Callers ensure children is non-null. The value becomes element 1, replacing any node
         * already there.
         */
        private void flushValue()
        {
            if (value != null) {
                if (children.size() == 0) {
                    children.add(new Node(value));
                } else {
                    children.set(0, new Node(value));
                }
                value = null;
            }
        }

        void addChild(Node child)
        {
            if (children == null) {
                children = new ArrayList<>();
            }
            flushValue();
            children.add(child);
        }

        void appendTo(StringBuilder sb, char delim)
        {
            appendTo(sb, delim, null, null, 0);
        }
        /**
         * alter selects the mode: 0 plain, 1 writes alt in place of targetNode (matched by
         * identity), 2 raises and 3 lowers each separator, with 3 also mapping FM in values to AM.
         * Each level hands delim - 1 to its children.
         */
        void appendTo(StringBuilder sb, char delim, Node targetNode, String alt, int alter)
        {
            if (targetNode == this && alt != null && alter == 1) {
                sb.append(alt);
            } else if (value != null) {
                if (alter == 3) {
                    int l = value.length();
                    for (int i = 0; i < l; i++) {
                        char ch = value.charAt(i);
                        if (ch == FM) {
                            sb.append(AM);
                        } else {
                            sb.append(ch);
                        }
                    }
                } else {
                    sb.append(value);
                }
            } else if (children != null) {
                boolean sep = false;
                for (Node child : children) {
                    if (sep) {
                        // Raising stops at FM; lowering applies only while delim is above 0x94.
                        if (alter == 2 && delim < FM) {
                            sb.append((char) (delim + 1));
                        } else if (alter == 3 && delim > 0x94) {
                            sb.append((char) (delim - 1));
                        } else {
                            sb.append(delim);
                        }
                    }
                    child.appendTo(sb, (char) (delim - 1), targetNode, alt, alter);
                    sep = true;
                }
            }
        }

        /**
         * Deep copy; an empty children list becomes null in the copy.
         */
        Node copy()
        {
            Node newNode = new Node();
            newNode.value = value;
            if (children != null && children.size() > 0) {
                newNode.children = new ArrayList<>();
                for (Node child : children) {
                    newNode.children.add(child.copy());
                }
            }
            return newNode;
        }

        /**
         * Positions are 1-based. With canCreate, missing positions are padded with empty nodes and
         * a leaf's value moves into element 1, so childAt(3, true) on leaf "a" leaves children [a,
         * empty, empty] and returns the third. Without it, a leaf answers only for position 1,
         * with itself.
         */
        Node childAt(int id, boolean canCreate)
        {
            int idx = id - 1;
            if (children == null || idx >= children.size()) {
                if (canCreate) {
                    if (children == null) {
                        children = new ArrayList<Node>();
                    }
                    while (idx >= children.size()) {
                        children.add(new Node());
                    }
                    if (value != null) {
                        children.get(0).value = value;
                        value = null;
                    }
                } else {
                    return value != null && idx == 0 ? this : null;
                }
            }
            return children.get(idx);
        }

        /**
         * id 0 is ignored. Setting element 1 to null or "" on a node with at most one element
         * empties the node entirely, so set(1, "") on the array "x" leaves an empty array whose
         * toString is "". Otherwise the node is padded as needed and the element replaced.
         */
        void setChild(int id, Node dpNode)
        {
            int idx = id - 1;
            if (idx < 0) {
                return;
            } else if (children == null) {
                children = new ArrayList<>();
            }
            if (idx == 0 && children.size() < 2 && (dpNode.value == null || dpNode.value.isEmpty())) {
                value = null;
                children = null;
                return;
            }
            flushValue();
            while (idx >= children.size()) {
                children.add(new Node());
            }
            children.set(idx, dpNode);
        }
    }
}
