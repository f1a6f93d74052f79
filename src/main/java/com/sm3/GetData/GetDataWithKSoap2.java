package com.sm3.GetData;

import java.io.IOException;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetDataWithKSoap2 {

    public GetDataWithKSoap2(){

    }

    /**
     * Output data in JSON String
     * @param param URL, SOAP action, namespace and method name, in that order
     * @param KSoapProperty name/value pairs added to the request
     * @return the first property of the response, or null
     */
    public String requestJsonData(String[] param, String[][] KSoapProperty){
        // Positions in param, which must hold at least four entries.
        final int SOAP_INFO_URL = 0;
        final int SOAP_INFO_SOAP_ACTION = 1;
        final int SOAP_INFO_NAMESPACE  = 2;
        final int SOAP_INFO_METHOD_NAME = 3;

        String JSONString = null;
        try{
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(param[SOAP_INFO_NAMESPACE], param[SOAP_INFO_METHOD_NAME]);
            // Each property row is {name, value}. A null KSoapProperty sends the call with no
            // parameters.
            for(int i = 0 ; i < (KSoapProperty != null ? KSoapProperty.length : 0) ; i ++)
            request.addProperty(KSoapProperty[i][0],KSoapProperty[i][1]);
            envelope.setOutputSoapObject(request);
            // Serializes the request the way .NET SOAP services expect.
            envelope.dotNet = true;

            HttpTransportSE androidHttpTransport = new HttpTransportSE(param[SOAP_INFO_URL]);
            androidHttpTransport.call(param[SOAP_INFO_SOAP_ACTION], envelope);
            SoapObject result = (SoapObject)envelope.bodyIn;
            // Only the first property of the response body is returned, as a string. Any exception
            // above is logged and yields null.
            JSONString = result != null ? result.getProperty(0).toString() : null;

        }catch(XmlPullParserException e){
            e.printStackTrace();
        }catch(SoapFault e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        return JSONString;
    }

    /**
     * Reads one column from every object of a JSON array.
     * @param JSONString
     * @param colName
     * @return
     */
    public String[] convertKSoapToJSONSingleCol(String JSONString, String colName) {
        // If JSONString does not parse, this returns null. If an element lacks colName, the array
        // allocated below is returned with the remaining slots null.
        String[] data = null;
        try{
            JSONArray jArray = new JSONArray(JSONString);
            int l = jArray.length();
            data = new String[l];

            for (int i = 0; i < l; i++) {

                JSONObject jobj = jArray.getJSONObject(i);
                data[i] = jobj.getString(colName);
            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Reads several columns from every object of a JSON array, indexed as [column][row].
     * @param JSONString
     * @param colNames
     * @return
     */
    public String[][] convertKSoapToJSONMultiCol(String JSONString, String[] colNames) {
        String[][] data = null;
        try{
            JSONArray jArray = new JSONArray(JSONString);
            int l = jArray.length();
            int colL = colNames.length;
            // Indexed [column][row]: 3 column names and 10 objects give 3 arrays of 10. As above,
            // a missing column leaves later cells null.
            data = (String[][]) Array.newInstance(String.class, colL, l);

            for (int i = 0; i < l; i++) {
                JSONObject jobj = jArray.getJSONObject(i);

                for(int j = 0 ; j < colL ; j++){
                    data[j][i] = jobj.getString(colNames[j]);
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        return data;
    }

}
