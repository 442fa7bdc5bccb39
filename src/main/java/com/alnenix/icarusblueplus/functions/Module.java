/*
 * Keeps a module's name, address and list of Variable entries. get_variable scans the list in
 * order and returns the first entry with a matching address or name, or null if none matches.
 * add_variable appends a new entry without checking for duplicates, so a later duplicate is never
 * returned by a lookup.
 */
package com.alnenix.icarusblueplus.functions;

import java.util.ArrayList;

public class Module {
    public String Name;
    public int Address;
    public ArrayList<Variable> Variable_list = new ArrayList<>();

    public Variable get_variable(int address) {
        for (Variable variable : Variable_list) {
            if (variable.Address == address) {
                return variable;
            }
        }
        return null;
    }

    public Variable get_variable(String name) {
        for (Variable variable : Variable_list) {
            if (variable.Name.equals(name)) {
                return variable;
            }
        }
        return null;
    }

    public Variable add_variable(String name, int address, Variable.Variable_type variable_type) {
        Variable new_variable;
        //Add variable to the module's variable list
        new_variable = new Variable();
        new_variable.Name = name;
        new_variable.Address = address;
        new_variable.Type = variable_type;
        this.Variable_list.add(new_variable);
        return new_variable;
    }
}
