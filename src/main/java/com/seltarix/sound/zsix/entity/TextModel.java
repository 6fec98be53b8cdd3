package com.seltarix.sound.zsix.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Field names keep the capitalised JSON keys because Gson matches keys to field names by default.
 */
public class TextModel {

    /**
     * Response : {"Error":{"Code":"AuthFailure.SignatureFailure","Message":"The provided credentials could not be validated. Please check your signature is correct."},"RequestId":"d9f75c37-3562-4319-9fcd-830ffbfa8963"}
     */

    private ResponseModel Response;

    public ResponseModel getResponse() {
        return Response;
    }

    public void setResponse(ResponseModel Response) {
        this.Response = Response;
    }

    public static class ResponseModel {
        /**
         * Error : {"Code":"AuthFailure.SignatureFailure","Message":"The provided credentials could not be validated. Please check your signature is correct."}
         * RequestId : d9f75c37-3562-4319-9fcd-830ffbfa8963
         */

        private ErrorModel Error;
        private String RequestId;

        public ErrorModel getError() {
            return Error;
        }

        public void setError(ErrorModel Error) {
            this.Error = Error;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public static class ErrorModel {
            /**
             * Code : AuthFailure.SignatureFailure
             * Message : The provided credentials could not be validated. Please check your signature is correct.
             */

            private String Code;
            private String Message;

            public String getCode() {
                return Code;
            }

            public void setCode(String Code) {
                this.Code = Code;
            }

            public String getMessage() {
                return Message;
            }

            public void setMessage(String Message) {
                this.Message = Message;
            }
        }
    }

    /**
     * An empty string returns null. Malformed JSON also returns null, after printing the stack
     * trace. A null argument throws at isEmpty, so callers must pass a non-null string.
     */
    public static TextModel getGsonModel(String jsonStrTemp){
        if(jsonStrTemp.isEmpty()){
            return null;
        }
        TextModel model = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<TextModel>() {}.getType();
            // Keys missing from the JSON leave the matching fields null.
            model = gson.fromJson(jsonStrTemp, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
