/*
 * Holds one selectable server entry as eight strings: an identifier, a display name, a flag image
 * name, a username and password, and a Trojan address, port and password. Every field is public,
 * and each getter and setter reads or writes that same field directly with no checks, so null or
 * any text passes through unchanged.
 */
package com.evleno.vpn.models;

public class Server {

    public String ID;
    public String Country;
    public String Image;
    public String Username;
    public String Password;
    public String TrojanAddress;
    /**
     * The port stays text, exactly as it is read from the JSON, and nothing here parses it or
     * checks its range.
     */
    public String TrojanPort;
    public String TrojanPassword;

    public String GetID() {
        return ID;
    }

    public void SetID(String ID) {
        this.ID = ID;
    }

    public String GetCountry() {
        return Country;
    }

    public void SetCountry(String Country) {
        this.Country = Country;
    }

    public String GetImage() {
        return Image;
    }

    public void SetImage(String Image) {
        this.Image = Image;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getTrojanAddress() {
        return TrojanAddress;
    }

    public void setTrojanAddress(String trojanAddress) {
        TrojanAddress = trojanAddress;
    }

    public String getTrojanPort() {
        return TrojanPort;
    }

    public void setTrojanPort(String trojanPort) {
        TrojanPort = trojanPort;
    }

    public String getTrojanPassword() {
        return TrojanPassword;
    }

    public void setTrojanPassword(String trojanPassword) {
        TrojanPassword = trojanPassword;
    }
}
