package tasks;

import service.ServiceParam;
import soap.SoapProperty;
import webservice.SoapService;

/**
 * Calls a method of the sync web service at url (SOAP, in namespace) with named parameters; the service
 * key, when set, goes with each call as the ServiceKey header.
 */
public class WebServiceClient {

	public String url;
	public String namespace;
	public String serviceKey;

	public WebServiceClient(String url, String namespace, String serviceKey) {
		this.url = url;
		this.namespace = namespace;
		this.serviceKey = serviceKey;
	}

	/** The method's result text; throws when the service cannot be reached. */
	public String invoke(String method, ServiceParam[] params) throws Exception {
		SoapProperty[] properties = new SoapProperty[params == null ? 0 : params.length];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new SoapProperty();
			properties[i].setName(params[i].name);
			properties[i].setValue(params[i].value);
		}
		return new SoapService(namespace, namespace, url).call(method, properties, new String[]{"ServiceKey", serviceKey});
	}
}
