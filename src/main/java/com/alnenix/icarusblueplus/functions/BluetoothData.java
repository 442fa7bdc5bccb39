/*
 * Keeps modules in insertion order and finds one by address or by name, returning the first match
 * or null when nothing matches. add_module does not check for duplicates, so a repeated name or
 * address is found only at its earliest entry.
 */
package com.alnenix.icarusblueplus.functions;

import java.util.ArrayList;

public class BluetoothData {
    public ArrayList<Module> Module_list;

    public BluetoothData(){
        Module_list = new ArrayList<>();
    }

    public Module get_module(int address ){
        for (Module module: Module_list) {
            if(module.Address == address){
                return module;
            }
        }
        return null;
    }

    public Module get_module(String name ){
        for (Module module: Module_list) {
            if(module.Name.equals(name)){
                return module;
            }
        }
        return null;
    }

    public Module add_module(String Name, int address){
        Module module = new Module();
        module.Name = Name;
        module.Address = address;
        Module_list.add(module);
        return module;
    }
}
