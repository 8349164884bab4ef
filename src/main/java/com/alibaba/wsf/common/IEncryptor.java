/*
 * Declares a keyed encrypt and decrypt pair over byte arrays, and supplies LAZY_ENCRYPTOR, which
 * ignores the key and returns the given array itself.
 */
package com.alibaba.wsf.common;

public interface IEncryptor {

    public byte[] encrypt(String key, byte[] info);
    public byte[] decrypt(String key, byte[] info);
    
    
    public static final IEncryptor LAZY_ENCRYPTOR = new IEncryptor() {
        
        @Override
        public byte[] encrypt(String key, byte[] info) {
            return info;
        }
        
        @Override
        public byte[] decrypt(String key, byte[] info) {
            return info;
        }
    };
    
}
