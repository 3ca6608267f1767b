/*
 * Plain data holder for one option entry: title, description, integer type, code, remarks, value
 * and image path, each a public field that also has a getter and setter pair.
 */
package app.util;

public class OptionItem {
	
	public String title;
	public String description;
	public int type;
	public String code;
	public String remarks;
	public String value;
	
	/**
	 * Leaves every String field null and type at 0 until the setters or direct field writes fill
	 * them.
	 */
	public OptionItem(){
		
	}
	public String getValue(){
		return value;
	}
	
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public int getType() {
		return type;
	}
	public String getRemarks(){
		return remarks;
	}
	public String getCode(){
		return code;
	}
	public void setValue(String value){
		this.value = value;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setRemarks(String remarks){
		this.remarks = remarks;
	}
	
	public void setCode(String code){
		this.code = code;
	}
	
	
	

	public String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
