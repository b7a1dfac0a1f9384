/*
 * Wraps a request and, at construction, copies every value of every original parameter into its
 * own ordered list of name/value pairs. addParameter and the two string parsers append to that
 * list. The getParameter family answers only from the list, so a forwarded target sees original
 * plus added values. Lookups scan the list linearly: getParameter returns the first match, and
 * getParameterValues returns all matches in insertion order.
 */
package com.api;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SSORequest extends HttpServletRequestWrapper {

	private HttpServletRequest req;
	/**
	 * Holds Parameter objects in insertion order; duplicate names are allowed.
	 */
	private ArrayList parameters = new ArrayList();
	private String encoding;
	boolean debug;
	
	
	public SSORequest(HttpServletRequest req, boolean debug) {
		super(req);
		this.req = req;
		this.debug = debug;
	
		parameters.clear();
		
		// Falls back to EUC-KR when the request declares no encoding. Only addUrlEncoded uses it.
		encoding = req.getCharacterEncoding();
		
		if (encoding == null)
			encoding = "EUC-KR";
		
		makeParameters();
	}
	
	private void makeParameters() {
		// first, copy the parameters of the wrapped request
			
		Enumeration enumeration = req.getParameterNames();
		
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			
			String[] values = req.getParameterValues(key);

			// Keeps every value of a repeated name as a separate entry.
			addParameter(key, values);
		}
	}
	
	/**
	 * Returns the live list, so changes to it also change later lookups.
	 */
	public ArrayList getParametors() {
		return this.parameters;
	}

    public void addUrlEncoded(String text) {
        if(text == null)
            return;
        // flag 0 reads a name up to '=', and flag 1 reads a value up to '&'; startPos marks the
        // start of the current segment. "a=1&b" yields a="1", then "b" with no '=' yields b="".
        // While reading a name, '&' is not a separator, so "x&a=1" yields one name, "x&a".
        int flag = 0;
        int startPos = -1;
        String name = null;
        String value = null;
        try {
            for(int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (startPos == -1)
                    startPos = i;
                if (flag == 0) {
                    if (c == '=') {
                        name = URLDecoder.decode(text.substring(startPos, i), encoding);
                        flag = 1;
                        startPos = -1;
                    }
                }
                
                else if (c == '&') {
                    value = URLDecoder.decode(text.substring(startPos, i), encoding);
                    addParameter(name, value);
                    flag = 0;
                    startPos = -1;
                }
            }
            
            // "a=" ends with flag 1 and startPos -1, so a is added with an empty value.
            if(flag == 1) {
                value = "";
                if(startPos != -1)
                    value = URLDecoder.decode(text.substring(startPos), encoding);
                addParameter(name, value);
            }
            
            else if (startPos != -1) {
                name = URLDecoder.decode(text.substring(startPos), encoding);
                addParameter(name, "");
            }
        }
        catch(Exception e) {
        	e.printStackTrace(System.err);
        }
        
        return;
    }
    
    /**
     * Same parsing as addUrlEncoded, but names and values are stored without URL decoding.
     */
    public void addPostParam(String text) {
        if(text == null)
            return;
        int flag = 0;
        int startPos = -1;
        String name = null;
        String value = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            
            if (startPos == -1)
                startPos = i;
            
            if (flag == 0) {
                if (c == '=') {
                    name = text.substring(startPos, i);
                    flag = 1;
                    startPos = -1;
                }
            }
            
            else if (c == '&') {
                value = text.substring(startPos, i);
                addParameter(name, value);
                flag = 0;
                startPos = -1;
            }
        }
        
        if(flag == 1) {
            value = "";
            if(startPos != -1)
                value = text.substring(startPos);
            addParameter(name, value);
        }
        else if (startPos != -1) {
            name = text.substring(startPos);
            addParameter(name, "");
        }
    }
	
    public void addParameter(String name, String value) {
        parameters.add(new Parameter(name, value));
	}
    
	public void addParameter(String value) {
        parameters.add(new Parameter(value));
	}
    
	public void addParameter(String name, String[] values) {
		for (int i=0; i<values.length; i++)
			addParameter(name, values[i]);
	}
	
	public Enumeration getParameterNames() {
		// The Hashtable removes duplicate names, and keys() follows no insertion order. Hashtable
		// rejects null keys and values, so every stored name and value must be non-null here.
		Hashtable parameterNames = new Hashtable();

		int n = parameters.size();
        for (int i = 0; i < n; i++) {
            Parameter p = (Parameter)parameters.get(i);
            parameterNames.put(p.getName(), p.getValue());
		}
		return parameterNames.keys();
	}
	
	public String[] getParameterValues(String name) {
		
		// If the parameter is not found, return a zero-length array.
		int count = 0; 
		int n = parameters.size();
        for (int i = 0; i < n; i++) {
            Parameter p = (Parameter)parameters.get(i);
            if (p.getName().compareTo(name) == 0) {
            	count++;
            }
        }
		
        String[] values = new String[count];
		
        count = 0;
        n = parameters.size();
        
		for (int i = 0; i < n; i++) {
            Parameter p = (Parameter)parameters.get(i);
            if (p.getName().compareTo(name) == 0) {
            	values[count++] = p.getValue();
            }
        }
		return values;
	}
	
	public String getParameter(String name) {
		int n = parameters.size();
        for (int i = 0; i < n; i++) {
            Parameter p = (Parameter)parameters.get(i);
            if (p.getName().compareTo(name) == 0) { 
            	return p.getValue();
            }
        }
        
		return null;
	}
	
	/**
	 * Reports whether at least one entry with this exact name exists.
	 */
	public boolean checkParameterReg(String name) {
		int n = parameters.size();
        for (int i = 0; i < n; i++) {
            Parameter p = (Parameter)parameters.get(i);
            if (p.getName().compareTo(name) == 0) { 
            	return true;
            }
        }
        
		return false;
	}

	public Map getParameterMap() {
		Map map = new HashMap();
		
		int n = parameters.size();
        for (int i=0; i<n; i++) {
            Parameter p = (Parameter)parameters.get(i);
            
            // Repeated names recompute the same value array, so each key holds all of its values.
            map.put(p.getName(), getParameterValues(p.getName()));
        }
        
        return map;
	}
	
}
