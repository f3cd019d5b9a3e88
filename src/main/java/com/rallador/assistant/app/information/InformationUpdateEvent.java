/*
 * Holds an integer id and a string payload, both set by the constructor.
 */
package com.rallador.assistant.app.information;

public class InformationUpdateEvent {
    public int id;
    public String data;
    
    public InformationUpdateEvent(int id, String data) {
        this.id = id; 
        this.data= data; 
    } 
}
