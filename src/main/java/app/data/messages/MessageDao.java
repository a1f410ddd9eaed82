package app.data.messages;

import androidx.room.Dao;

import com.elnerel.emoji.Entidades.Mensagens;

import java.util.List;

/**
 * Local messages of the "amigos" database; MensagensDaoImpl holds the SQL of each method.
 */
@Dao
public interface MessageDao {

    void insert(Mensagens mensagem);

    void delete(Mensagens mensagem);

    void deleteByParticipant(int idUser);

    /**
     * Despite the name, marks every message from idUser as read (visualizada=1).
     */
    void deleteByDe(int idUser);

    List<Mensagens> getMessagesByParaId(String id);

    List<Mensagens> getUnreadByDe(int de);

    Mensagens getMessageById(String id);
}
