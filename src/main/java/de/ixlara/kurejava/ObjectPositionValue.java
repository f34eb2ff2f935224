/*
 * Holds an object together with an integer position in two package-visible fields.
 */
package de.ixlara.kurejava;

class ObjectPositionValue {

    Object obj = null;

    int position = -1;

    protected ObjectPositionValue(Object obj, int position) {
        this.obj = obj;
        this.position = position;
    }
}
