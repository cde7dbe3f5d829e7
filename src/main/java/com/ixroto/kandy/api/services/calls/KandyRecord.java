package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 *
 * Represents a record for either a group or a user
 *
 */
public class KandyRecord implements IKandyRecord {

    private final static String TAG = KandyRecord.class.getSimpleName();

    private String uri, userName, domain;
    private KandyRecordType type;


    /**
     *
     * Create a new record for a contact
     * @param uri
     *            The contact uri
     * @throws KandyIllegalArgumentException when exception occur
     */
    public KandyRecord(String uri) throws KandyIllegalArgumentException {
        // Delegates with type CONTACT, so a uri without '@' is rejected the same way.
        this(uri, KandyRecordType.CONTACT);
    }

    /**
     *
     * Create a new record for the given uri
     * @param uri
     *            The URI of the record
     * @param type
     *            The type of the record
     * @throws KandyIllegalArgumentException when exception occur
     */
    public KandyRecord(String uri, KandyRecordType type) throws KandyIllegalArgumentException {
        super();
        // The only check is that '@' appears. For example, "@d" is accepted with an empty user
        // name.
        if(null == uri || !uri.contains("@")){
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }
        this.uri = uri;
        // split drops trailing empty strings, so "bob@" yields one element and takes the else
        // branch with an empty domain. "a@b@c" keeps "b" as the domain.
        String userInfo[] = uri.split("@");
        this.userName = userInfo[0];
        if(userInfo.length > 1) {
            this.domain = userInfo[1];
        }else{
            KandyLog.d(TAG,"KandyRecord: no domain in KandyRecord uri");
            this.domain = "";
        }
        this.type = type;
    }



    /**
     * Create a new record for a contact
     * @param userName user name
     * @param domain domain
     * @throws KandyIllegalArgumentException whenever username is null or domain is not valid
     */
    public KandyRecord(String userName, String domain) throws KandyIllegalArgumentException {
        this(userName, domain, KandyRecordType.CONTACT);
    }


    /**
     * Create a new record for a contact
     * @param userName user name
     * @param domain domain
     * @param recordType record type
     * @throws KandyIllegalArgumentException whenever username is null or domain is not valid
     */
    public KandyRecord(String userName, String domain, KandyRecordType recordType)
            throws  KandyIllegalArgumentException {

        // Unlike the uri constructor, this one requires a non-empty domain and builds the uri as
        // userName@domain.
        if (userName == null) {
            throw new KandyIllegalArgumentException("Invalid username");
        }
        else if ((domain == null) || TextUtils.isEmpty(domain)) {
            throw new KandyIllegalArgumentException("Invalid user domain");
        }

        this.userName = userName;
        this.domain = domain;
        this.uri = this.userName + "@" + this.domain;
        this.type = recordType;
    }


    /**
     * @param uri uri to be normalized
     * @return in case uri contain domain return it else push user domain into uri
     */
    public static String normalize(String uri) {

        KandyLog.d(TAG,"normalize: uri: " + uri);
        // A null uri is returned unchanged. A uri without '@' gets the session domain appended:
        // "bob" becomes "bob@" plus that name, unless the name is null.
        if(null != uri){
            //normalize the uri if necessary
            if (!uri.contains("@")) {
                String domain = Kandy.getSession().getKandyDomain().getName();
                if (null != domain) {
                    uri = uri + "@" + domain;
                    KandyLog.d(TAG, "normalized: uri: " + uri);
                }
            }
        }
        return uri;
    }

    /**
     * @return the uri
     */
    @Override
    public String getUri() {
        return uri;
    }

    /**
     * @return the type
     */
    @Override
    public KandyRecordType getType() {
        return type;
    }


    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public int hashCode() {
        // Every constructor leaves uri non-null, and records equal under equals share a uri, so
        // hashing on uri alone stays consistent with equals.
        return uri.hashCode();
    }
    @Override
    public boolean equals(Object obj) {
        if(null == obj){
            return false;
        }
        if (getClass() != obj.getClass())
            return false;
        KandyRecord other = (KandyRecord) obj;
        return (null == uri ? null == other.uri : uri.equals(other.uri)) && type == other.type;
    }

    @Override
    public String toString() {
        return "KandyRecord [uri=" + uri + " type=" + type + "]";
    }


}
