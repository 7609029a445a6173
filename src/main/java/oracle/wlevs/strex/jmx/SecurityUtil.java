/*
 * Encrypts a string for JMX callers with the injected EncryptionService. Failures come back as an
 * unchecked RuntimeException wrapping the cause. setEncryptionService must run before
 * encryptString.
 */
package oracle.wlevs.strex.jmx;

import com.bea.core.encryption.EncryptionService;
import com.bea.core.encryption.EncryptionServiceException;

public class SecurityUtil implements SecurityUtilMBean {
    private EncryptionService encryptionService;

    public EncryptionService getEncryptionService() {
        return encryptionService;
    }

    public void setEncryptionService(EncryptionService encryptionService) {
        this.encryptionService = encryptionService;
    }

    @Override
    public String encryptString(String data) {
        try {
            return encryptionService.encryptString(data);
        } catch (EncryptionServiceException ex) {
            throw new RuntimeException("Encription service failure", ex);
        }
    }
}
