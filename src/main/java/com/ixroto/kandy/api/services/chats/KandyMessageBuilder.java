package com.ixroto.kandy.api.services.chats;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media2.AudioItem;
import com.ixroto.kandy.chat.media2.ContactItem;
import com.ixroto.kandy.chat.media2.CustomItem;
import com.ixroto.kandy.chat.media2.FileItem;
import com.ixroto.kandy.chat.media2.ImageItem;
import com.ixroto.kandy.chat.media2.LocationItem;
import com.ixroto.kandy.chat.media2.TextItem;
import com.ixroto.kandy.chat.media2.VideoItem;

import java.util.Map;

/**
 * Static factories for chat media items. Each one only forwards to the item's constructor, so any
 * validation of caption, URI or data lives there. The URI-based factories declare
 * KandyIllegalArgumentException for that reason.
 */
public class KandyMessageBuilder {

     /**
     * Creates audio message        <br>                       
     * @param caption               <br>       
     * @param localDataUri          <br>                                                                                                         
     * @return                      <br>                         
     * @throws KandyIllegalArgumentException   
     */
    public static final IKandyAudioItem createAudio(String caption, Uri localDataUri) throws KandyIllegalArgumentException {
        // Any KandyIllegalArgumentException comes unchanged from the AudioItem constructor.
        return new AudioItem(caption, localDataUri);
    }

    /**
     * Creates contact message       <br>                     
     * @param caption               <br>       
     * @param localDataUri          <br>                                                                                                         
     * @return                      <br>                         
     * @throws KandyIllegalArgumentException   
     */
     public static final IKandyContactItem createContact(String caption, Uri localDataUri)throws KandyIllegalArgumentException {
          // Same forwarding as createAudio, with ContactItem.
          return new ContactItem(caption, localDataUri);
     }   

     /**
     * Creates special message      <br>                     
     * @param customData            <br>      
     * @param pushTitle             <br>                                                                                      
     * @param mimeType              <br>          
     * @return                      <br>   
      */
     public static final IKandyCustomItem createCustom(Map<String,String> customData, String pushTitle, String mimeType) {
          // No checked exception is declared here, unlike the URI-based factories.
          return new CustomItem(customData, pushTitle, mimeType);
     }

     /**
     * Creates file message       <br>                       
     * @param caption                                       
     * @param localDataUri                                                                                                                        
     * @return                      <br>                         
     * @throws KandyIllegalArgumentException   
     */
     public static final IKandyFileItem createFile(String caption, Uri localDataUri) throws KandyIllegalArgumentException {
          // Same forwarding as createAudio, with FileItem.
          return new FileItem(caption, localDataUri);
     }

     /**
     * Creates image message             <br>                 
     * @param caption                    <br>                                   
     * @param localDataUri               <br>                                                                                                           
     * @return                           <br>                    
     * @throws KandyIllegalArgumentException 
     */ 
     public static final IKandyImageItem createImage(String caption, Uri localDataUri) throws KandyIllegalArgumentException {
          // Same forwarding as createAudio, with ImageItem.
          return new ImageItem(caption, localDataUri);
     }

     /**
     * Creates location message          <br>                 
     * @param caption                    <br>                                   
     * @param location                   <br>                                                                                                           
     * @return                           <br>                    
     */    
     public static final IKandyLocationItem createLocation(String caption, Location location) {
          // Takes an android Location instead of a URI and declares no checked exception.
          return new LocationItem(caption, location);
     }

     /**
     * Creates text message                           
     * @param message                                 
     * @return                           <br>                
     */
     public static final IKandyTextItem createText(String message) {
          // Text needs no caption; the message string is the whole item.
          return new TextItem(message);
     }


     /**
      * Creates video message             
      * @param caption
      * @param localDataUri
      * @return                           <br>                
      * @throws KandyIllegalArgumentException 
      */
     public static final IKandyVideoItem createVideo(String caption, Uri localDataUri) throws KandyIllegalArgumentException {
          // Same forwarding as createAudio, with VideoItem.
          return new VideoItem(caption, localDataUri);
     }
}
