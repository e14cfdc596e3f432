package oracle.bi.security.subject;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BISubjectToken;

/**
 * Implementation of BISubjectToken
 *
 */
public class BasicSubjectToken implements BISubjectToken {
  /**
   * Underlying token data.
   */
  protected String _data;
  // Underlying BI Subject for this token.
  protected BISubject _subject;
  
  
  /**
   * A token made this way has no subject, so getBISubject returns null.
   */
  BasicSubjectToken(String data) {
    _data = data;
  }
  
  /**
   * Links the data to the subject it was built from; nothing checks that they match.
   */
  BasicSubjectToken(String data, BISubject subject) {
    this(data);
    _subject = subject;
  }

  /**
   * Get the token data.
   * @return The data
   */
  public String getData() {
    return _data;
  }

  /**
   * Set the token data.
   * @param value The data
   */
  protected void setData(String value){
    _data = value;
  }
  
  /**
   * Get BI Subject corresponding to this token.
   * @return BI Subject
   */
  public BISubject getBISubject() {
    return _subject;
  }

  /**
   * Get the JSON representation of this object.
   * @return JSON of the object.
   */
  public JsonObjectBuilder toJSONObject() {
    // Only the data is serialised, never the subject.
    JsonObjectBuilder builder = Json.createObjectBuilder();
    builder.add("data", _data);
    return builder;
  }
}
