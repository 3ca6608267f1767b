package network;

public class ConnectionChecker {
}
