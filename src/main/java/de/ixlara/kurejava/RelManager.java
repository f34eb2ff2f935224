package de.ixlara.kurejava;

import java.net.URL;
import java.util.Collection;
import java.util.Vector;

/**
 * A named relation manager that holds relations, functions and programs and evaluates terms
 * against them. For createRelation, rows become the height and columns the width. Functions must
 * exist before a program or another function uses them. Evaluating a term into a result relation
 * replaces any relation of that name: the wrapper deletes it first, runs the term, then fetches
 * the new relation. If the term or that fetch fails, the result relation is deleted and
 * TermException is thrown. Each rel manager owns a native handle obtained at creation; after it is
 * deleted through Home, the handle is quit and the name can be reused.
 */
public interface RelManager {
    /* *******************************************************************
     * Returns the relation with the given name
     * ******************************************************************/
    Relation getRelation(String name) throws RelationException;


    /* *******************************************************************
     * Deletes the relation with the given name
     * ******************************************************************/
    void deleteRelation(String name) throws RelationException;

    /**
     * Deletes the given Relation
     *
     * @param relation to delete.
     * @throws de.ixlara.kurejava.RelationException se Relation::delete()
     */
    void deleteRelation(Relation relation) throws RelationException;


    /* *******************************************************************
     * Define a relation in context of the given relation manager with
     * the given name, that has a height of rows and a width of columns
     * ****************************************************************** */
    Relation createRelation(String name,
            int rows,
            int columns) throws
            RelationException;

    /*****************************************************************************
     * Returns the name of this relation manager
     ****************************************************************************/
    String getName();

    /* *******************************************************************
     * Tests if the relation exited in this relation manager
     * ****************************************************************** */
    boolean containsRelation(String name);

    /**
     *
     * @return all relations in this relation manager.
     */
    Collection getAllRelations();


    /* *******************************************************************
     * Creates a function out of the given function definition string.
     *
     * Example Usage:
     *  // functionNo1 is a function taking one parameter
     *  functionNew("functionNo1(P)=S(P)+I(P)+S^-1(P)");
     *  // functionNo2 is composed out of functionNo1
     *  functionNew("functionNo2=IO+SO+functionNo1+I");
     * ****************************************************************** */
    void createFunction(String functionDefinition) throws
            FunctionException;
    
    /* *******************************************************************
     * Gives back all functions defined in this relation manager
     * ****************************************************************** */
    Vector getAllFunctions();

    /* *******************************************************************
     * Creates a program out of the given program string. All needed
     * functions must already be defined.
     * ****************************************************************** */
    void createProgram(String program) throws
            ProgramException;

    /* *******************************************************************
     * Load the program from the given program location. All needed
     * functions must already be defined.
     * ****************************************************************** */
    void loadProgram(URL program) throws
            ProgramException;


    /* *******************************************************************
     * Evaluate the given term and stores the result in the given
     * relation.
     * ****************************************************************** */
    void evaluateTerm(String term,
            Relation resultRelation) throws
            TermException,
            RelationException;

    /* *******************************************************************
     * Evaluate the given term and returns the result relation.
     * ****************************************************************** */
    Relation evaluateTerm(String term) throws
            TermException,
            RelationException;
    /* *******************************************************************
     * Evaluate the given term and returns the relation.
     * Result relation is created with name.
     * ****************************************************************** */
    Relation evaluateTerm(String term,
            String resultName) throws
            TermException,
            RelationException;
    
    String toString();
}
