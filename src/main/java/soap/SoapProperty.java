package soap;

/**
 * One named argument of a SOAP call (SoapService.call): sent as an element of the method's body.
 */
public class SoapProperty {

	public String name = "";
	public String value = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
