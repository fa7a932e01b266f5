package gatewaystub;

/** A service group, empty so far: its services go in register, each as g.register(service, handler). */
public class GameLiveServices {

	public static void register(GatewayStub g) {
	}
}
