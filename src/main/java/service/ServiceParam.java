package service;

/**
 * One named argument of a web service call (WebServiceClient.invoke); the service reads it by name.
 */
public class ServiceParam {

	public String name = "";
	public String value = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
